// Stand-in for the video stream SDK's error for a media source type it cannot build.
package com.amazonaws.kinesisvideo.client.mediasource;

public class UnknownMediaSourceException extends RuntimeException {
    public UnknownMediaSourceException(String mediaSourceType) {
        super("Unknown media source type: " + mediaSourceType);
    }
}
