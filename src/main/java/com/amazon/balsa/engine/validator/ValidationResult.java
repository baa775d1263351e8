/*
 * Carries one validity flag, fixed at construction and exposed read-only.
 */
package com.amazon.balsa.engine.validator;

public class ValidationResult {

    private boolean isValid_;

    public ValidationResult(boolean isValid) {
        isValid_ = isValid;
    }

    public boolean isValid() {
        return isValid_;
    }

}
