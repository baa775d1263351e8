// Stand-in for the video stream SDK's media source sink: the stream end a media source writes into.
package com.amazonaws.kinesisvideo.internal.client.mediasource;

import com.amazonaws.kinesisvideo.common.exception.KinesisVideoException;

public interface MediaSourceSink {
    void onFragmentMetadata(String metadataName, String metadataValue, boolean persistent) throws KinesisVideoException;
}
