// Stand-in for the weblab client's checked exception.
package com.amazon.weblab.mobile.model;

public class MobileWeblabException extends Exception {
    public MobileWeblabException(String message) {
        super(message);
    }

    public MobileWeblabException(String message, Throwable cause) {
        super(message, cause);
    }

    public MobileWeblabException(Throwable cause) {
        super(cause);
    }
}
