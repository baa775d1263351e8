/*
 * Checked exception for internal errors. It has the four standard Throwable constructors and no
 * factory method.
 */
package com.amazon.balsa.error;

/**
 * Represents an internal error which should never occur.
 */
public class InternalErrorException extends BalsaException {

    private static final long serialVersionUID = 1926540717193468113L;

    /**
     * Leaves the message null, so getMessage() returns null unless a subclass changes that.
     */
    public InternalErrorException() {
    }
    
    public InternalErrorException(String message) {
        super(message);
    }
    
    public InternalErrorException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public InternalErrorException(Throwable cause) {
        super(cause);
    }

}
