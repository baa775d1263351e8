package com.amazon.balsa.parser.exception;

import com.amazon.balsa.error.BalsaException;

/**
 * Generic RuntimeException used to carry a checked BalsaException where a checked exception cannot be thrown.
 */
public class BalsaRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 8045826879967919172L;

    public BalsaRuntimeException() {
        super();
    }

    /**
     * Preferred constructor when callers expect getBalsaException to return the wrapped checked
     * exception.
     */
    public BalsaRuntimeException(final BalsaException cause) {
        super(cause);
    }

    public BalsaRuntimeException(final String message) {
        super(message);
    }

    public BalsaRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public BalsaException getBalsaException() {
        // Throws ClassCastException when the cause is not a BalsaException, which is possible
        // through the message-and-cause constructor; returns null when no cause was set.
        return (BalsaException) getCause();
    }
}
