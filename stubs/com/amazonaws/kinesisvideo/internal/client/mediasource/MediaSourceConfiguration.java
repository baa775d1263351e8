// Stand-in for the video stream SDK's media source configuration: names the kind of source it configures.
package com.amazonaws.kinesisvideo.internal.client.mediasource;

public interface MediaSourceConfiguration {
    String getMediaSourceType();
}
