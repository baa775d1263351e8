// Stand-in for the sign-in library's errors: each has a code and a type name; an error bundle carries the code
// and a message.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public class MAPError {
    static final String KEY_ERROR_CODE = "com.amazon.map.error.errorCode";
    static final String KEY_ERROR_MESSAGE = "com.amazon.map.error.errorMessage";

    private final int errorCode;
    private final String errorType;

    MAPError(int errorCode, String errorType) {
        this.errorCode = errorCode;
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    /** The error with the given code, or the given default when no error has it. */
    public static MAPError getErrorFromValue(int errorCode, MAPError defaultError) {
        MAPError[] errors = {
                CommonError.NETWORK_ERROR, CommonError.OPERATION_CANCELLED, CommonError.PARSE_ERROR,
                CommonError.UI_NOT_FOUND, CommonError.BAD_REQUEST, AccountError.ACCOUNT_ALREADY_REGISTERED,
                AccountError.REGISTER_FAILED, AccountError.REQUIRES_3P_AUTHENTICATION, AccountError.CUSTOMER_NOT_FOUND,
        };
        for (MAPError error : errors) {
            if (error.errorCode == errorCode) {
                return error;
            }
        }
        return defaultError;
    }

    Bundle toErrorBundle(String message) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ERROR_CODE, errorCode);
        bundle.putString(KEY_ERROR_MESSAGE, message);
        return bundle;
    }

    public static final class CommonError extends MAPError {
        public static final CommonError NETWORK_ERROR = new CommonError(1, "NETWORK_ERROR");
        public static final CommonError OPERATION_CANCELLED = new CommonError(2, "OPERATION_CANCELLED");
        public static final CommonError PARSE_ERROR = new CommonError(3, "PARSE_ERROR");
        public static final CommonError UI_NOT_FOUND = new CommonError(4, "UI_NOT_FOUND");
        public static final CommonError BAD_REQUEST = new CommonError(5, "BAD_REQUEST");

        private CommonError(int errorCode, String errorType) {
            super(errorCode, errorType);
        }
    }

    public static final class AccountError extends MAPError {
        public static final AccountError ACCOUNT_ALREADY_REGISTERED = new AccountError(101, "ACCOUNT_ALREADY_REGISTERED");
        public static final AccountError REGISTER_FAILED = new AccountError(102, "REGISTER_FAILED");
        public static final AccountError REQUIRES_3P_AUTHENTICATION = new AccountError(103, "REQUIRES_3P_AUTHENTICATION");
        public static final AccountError CUSTOMER_NOT_FOUND = new AccountError(104, "CUSTOMER_NOT_FOUND");

        private AccountError(int errorCode, String errorType) {
            super(errorCode, errorType);
        }
    }
}
