// Stand-in for the accessory SDK's StateException: a device answered a state request with an error.
package com.amazon.alexa.accessory.capabilities.state.exceptions;

import com.amazon.alexa.accessory.protocol.Common;

public class StateException extends Exception {
    private final Common.ErrorCode errorCode;

    public StateException(String message, Common.ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public Common.ErrorCode getErrorCode() {
        return errorCode;
    }
}
