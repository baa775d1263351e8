package com.amazon.balsa.parser.exception;

import com.amazon.balsa.error.PolicyParseException;

/**
 * Exception indicating that a policy variant defines multiple structures that are required to be unique.
 */
public class DuplicateElementException extends PolicyParseException {
    /**
     * Parent of the duplicate-condition and multiple-statement exceptions; catching it covers
     * every uniqueness violation.
     */
    private static final long serialVersionUID = -3803483993319299137L;
    
    public DuplicateElementException() {
        super();
    }
    
    /**
     * The message should name the repeated structure, since subclasses may not be used.
     */
    public DuplicateElementException(final String message) {
        super(message);
    }
    
    public DuplicateElementException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public DuplicateElementException(final Throwable cause) {
        super(cause);
    }
}
