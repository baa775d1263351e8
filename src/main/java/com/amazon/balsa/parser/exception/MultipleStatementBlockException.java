package com.amazon.balsa.parser.exception;

/**
 * Exception indicating that a policy variant defines multiple statement blocks in the policy.
 */
public class MultipleStatementBlockException extends DuplicateElementException {
    /**
     * Subtype of DuplicateElementException, so uniqueness handlers also receive repeated statement
     * blocks.
     */
    private static final long serialVersionUID = 2875365081763133408L;
    
    public MultipleStatementBlockException() {
        super();
    }
    
    /**
     * Raised when the policy has more than one statement block.
     */
    public MultipleStatementBlockException(final String message) {
        super(message);
    }
    
    public MultipleStatementBlockException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public MultipleStatementBlockException(final Throwable cause) {
        super(cause);
    }
}
