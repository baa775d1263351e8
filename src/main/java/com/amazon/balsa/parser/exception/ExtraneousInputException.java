package com.amazon.balsa.parser.exception;

import com.amazon.balsa.error.PolicyParseException;

/**
 * Exception indicating a parsing problem stemming from unusable extra content in an otherwise parseable input.
 *
 */
public class ExtraneousInputException extends PolicyParseException {
    /**
     * Same serial version as ContradictoryInputException; changing either alters serialized
     * compatibility for that class only.
     */
    private static final long serialVersionUID = 7469604358307332976L;

    public ExtraneousInputException() {
        super();
    }

    /**
     * Checked parse failure for trailing or surplus content beyond a parseable input.
     */
    public ExtraneousInputException(String message) {
        super(message);
    }
    
    public ExtraneousInputException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExtraneousInputException(Throwable cause) {
        super(cause);
    }

}
