package com.amazon.balsa.error;

/**
 * Indicates that the given input was missing one or more required context keys.
 */
public class MissingRequiredContextKeysException extends InternalErrorException {

    /**
     * Extends InternalErrorException rather than AuthorizationException, so authorization handlers
     * do not catch it.
     */
    private static final long serialVersionUID = 5208647537193619105L;

    /**
     * No forClassAndType factory exists here, so the message must be supplied by the caller.
     */
    public MissingRequiredContextKeysException() {
        super();
    }

    public MissingRequiredContextKeysException(String message) {
        super(message);
    }

    public MissingRequiredContextKeysException(String message, Throwable cause) {
        super(message, cause);
    }

    public MissingRequiredContextKeysException(Throwable cause) {
        super(cause);
    }

}
