/*
 * Checked parse error, a PolicyParseException subtype, raised when a condition in a policy variant
 * carries an invalid prefix. The constructors only forward message and cause to the parent.
 */
package com.amazon.balsa.parser.exception;

import com.amazon.balsa.error.PolicyParseException;

/**
 * Exception indicating that a policy variant uses an invalid prefix on a condition.
 */
public class InvalidConditionPrefixException extends PolicyParseException {
    /**
     * A fixed id keeps serialized instances readable after the class is recompiled.
     */
    private static final long serialVersionUID = -380348555559299137L;
    
    public InvalidConditionPrefixException() {
        super();
    }
    
    public InvalidConditionPrefixException(final String message) {
        super(message);
    }
    
    public InvalidConditionPrefixException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public InvalidConditionPrefixException(final Throwable cause) {
        super(cause);
    }
}
