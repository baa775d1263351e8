/*
 * Checked exception for authorization failures. It adds nothing to BalsaException, so one catch of
 * this type also handles every subclass that extends it, such as PolicyEvaluationException and
 * MissingValueException.
 */
package com.amazon.balsa.error;

/**
 * Presents the base Authorization exception class.
 */
public class AuthorizationException extends BalsaException {

    private static final long serialVersionUID = 8969844078897455833L;
    
    public AuthorizationException() {
    }
    
    public AuthorizationException(String message) {
        super(message);
    }
    
    public AuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Throwable sets the message to cause.toString() when only a cause is given, or to null when
     * the cause is null.
     */
    public AuthorizationException(Throwable cause) {
        super(cause);
    }
}
