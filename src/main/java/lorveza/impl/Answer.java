package lorveza.impl;

import com.amazon.balsa.engine.EvaluationResponse;

enum Answer {
    /**
     * This corresponds to an EvaluationResponse with isAllowed() true
     */
    ALLOW,
    /**
     * This corresponds to an EvaluationResponse with isAllowed() false and isExplicitDeny() true
     */
    EXPLICIT_DENY,
    /**
     * This corresponds to an EvaluationResponse with isAllowed() false and isExplicitDeny() false
     */
    IMPLICIT_DENY;


    /**
     * Only isAllowed and isExplicitDeny are read; allowed is tested first, so a response reporting
     * both maps to ALLOW. Anything else falls to IMPLICIT_DENY.
     */
    static Answer fromEvaluationResponse ( com.amazon.balsa.engine.EvaluationResponse eval ) {
        if (eval.isAllowed()) { return ALLOW; }
        else if (eval.isExplicitDeny()) { return EXPLICIT_DENY; }
        // move this if back to else if if new values are added to EvaluationResponse
        else { return IMPLICIT_DENY; }
    }
}
