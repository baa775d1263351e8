/*
 * Checked base for policy parsing errors. It extends BalsaException directly rather than
 * AuthorizationException, so an AuthorizationException handler does not catch it.
 */
package com.amazon.balsa.error;

/**
 * Base class for errors during policy parsing.
 */
public class PolicyParseException extends BalsaException {

    private static final long serialVersionUID = 8969844078897455833L;
    
    public PolicyParseException() {
    }
    
    public PolicyParseException(String message) {
        super(message);
    }
    
    public PolicyParseException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public PolicyParseException(Throwable cause) {
        super(cause);
    }
}
