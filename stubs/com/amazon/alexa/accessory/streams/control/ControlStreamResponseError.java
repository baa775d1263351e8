// Stand-in for the accessory SDK's ControlStreamResponseError: a device answered a control message with an error code.
package com.amazon.alexa.accessory.streams.control;

import com.amazon.alexa.accessory.protocol.Common;

public class ControlStreamResponseError extends Exception {
    private final Common.ErrorCode errorCode;

    public ControlStreamResponseError(String message, Throwable cause, Common.ErrorCode errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public Common.ErrorCode getErrorCode() {
        return errorCode;
    }
}
