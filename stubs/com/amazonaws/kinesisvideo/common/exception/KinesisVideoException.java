// Stand-in for the video stream SDK's exception: a stream, client or media source operation that failed.
package com.amazonaws.kinesisvideo.common.exception;

public class KinesisVideoException extends Exception {
    public KinesisVideoException(String message) {
        super(message);
    }
}
