// Stand-in for the video stream SDK's media source: configured, bound to a sink, then started and stopped.
package com.amazonaws.kinesisvideo.internal.client.mediasource;

import com.amazonaws.kinesisvideo.common.exception.KinesisVideoException;

public interface MediaSource {
    void configure(MediaSourceConfiguration configuration);

    void initialize(MediaSourceSink mediaSourceSink) throws KinesisVideoException;

    MediaSourceSink getMediaSourceSink();

    void start() throws KinesisVideoException;

    void stop() throws KinesisVideoException;

    void free() throws KinesisVideoException;
}
