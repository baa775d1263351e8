/*
 * Checked parse error for input that is structurally valid but holds contradictory or nonsensical
 * data. Each constructor hands its message and cause straight to PolicyParseException, so callers
 * can catch it together with other parse errors.
 */
package com.amazon.balsa.parser.exception;

import com.amazon.balsa.error.PolicyParseException;

/**
 * Exception indicating a structurally-valid input contains contradictory or nonsensical data.
 *
 */
public class ContradictoryInputException extends PolicyParseException {
    private static final long serialVersionUID = 7469604358307332976L;

    public ContradictoryInputException() {
        super();
    }

    public ContradictoryInputException(String message) {
        super(message);
    }
    
    public ContradictoryInputException(String message, Throwable cause) {
        super(message, cause);
    }

    public ContradictoryInputException(Throwable cause) {
        super(cause);
    }

}
