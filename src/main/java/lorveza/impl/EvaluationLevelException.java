/*
 * Passes null to LorvezaException; Eval turns it into IMPLICIT_DENY.
 */
package lorveza.impl;

class EvaluationLevelException extends LorvezaException {
    protected EvaluationLevelException() {
        super(null);
    }
}
