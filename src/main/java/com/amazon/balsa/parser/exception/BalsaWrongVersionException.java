/*
 * Unchecked exception signalling that a policy variant gives the wrong Balsa version. Because it
 * extends BalsaRuntimeException, it can leave code that may not throw checked exceptions,
 * optionally carrying a BalsaException as its cause.
 */
package com.amazon.balsa.parser.exception;

import com.amazon.balsa.error.BalsaException;

/**
 * Runtime exception indicating that a policy variant specifies an incorrect Balsa version.
 */
public class BalsaWrongVersionException extends BalsaRuntimeException {
    private static final long serialVersionUID = 8045826879954919172L;

    public BalsaWrongVersionException() {
        super();
    }

    public BalsaWrongVersionException(final BalsaException cause) {
        super(cause);
    }

    public BalsaWrongVersionException(final String message) {
        super(message);
    }

    public BalsaWrongVersionException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * The cast returns null when the exception was built without a cause, and throws
     * ClassCastException when the cause given to the two-argument constructor is not a
     * BalsaException.
     */
    @Override
    public BalsaException getBalsaException() {
        return (BalsaException) getCause();
    }
}
