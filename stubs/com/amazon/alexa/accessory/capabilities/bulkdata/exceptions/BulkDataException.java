// Stand-in for the accessory SDK's BulkDataException: a bulk data exchange that a device refused or broke off.
package com.amazon.alexa.accessory.capabilities.bulkdata.exceptions;

import com.amazon.alexa.accessory.protocol.Common;

public class BulkDataException extends Exception {
    private final Common.ErrorCode errorCode;

    public BulkDataException(String message, Common.ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public Common.ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
