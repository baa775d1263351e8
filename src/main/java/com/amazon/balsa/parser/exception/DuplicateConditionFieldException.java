package com.amazon.balsa.parser.exception;

/**
 * Exception indicating that a policy variant defines multiple values for the same condition key and field in the same statement.
 */
public class DuplicateConditionFieldException extends DuplicateElementException {
    /**
     * Subtype of DuplicateElementException, so handlers catching the parent also receive duplicate
     * condition fields.
     */
    private static final long serialVersionUID = 1582482859373304111L;
    
    public DuplicateConditionFieldException() {
        super();
    }
    
    /**
     * Raised when one statement repeats the same condition key and field.
     */
    public DuplicateConditionFieldException(final String message) {
        super(message);
    }
    
    public DuplicateConditionFieldException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public DuplicateConditionFieldException(final Throwable cause) {
        super(cause);
    }
}
