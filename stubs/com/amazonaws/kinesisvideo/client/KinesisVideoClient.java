// Stand-in for the video stream SDK's client: registers media sources, each bound to a stream sink.
package com.amazonaws.kinesisvideo.client;

import com.amazonaws.kinesisvideo.common.exception.KinesisVideoException;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSource;

public interface KinesisVideoClient {
    void registerMediaSource(MediaSource mediaSource) throws KinesisVideoException;
}
