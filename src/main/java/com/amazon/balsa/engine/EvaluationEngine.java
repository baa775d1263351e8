/*
 * Declares how a request is evaluated against a caller-supplied set of trusted issuer ids, in a
 * current mode and a deprecated legacy mode; both can fail on policy or missing-context errors.
 */
package com.amazon.balsa.engine;

import com.amazon.balsa.error.MissingRequiredContextKeysException;
import com.amazon.balsa.error.PolicyEvaluationException;

import java.util.Set;

public interface EvaluationEngine {
    EvaluationResponse evaluate(EvaluationRequest request, Set<String> issuers) throws PolicyEvaluationException, MissingRequiredContextKeysException;

 @Deprecated
    EvaluationResponse evaluateInLegacyMode(EvaluationRequest request, Set<String> issuers) throws PolicyEvaluationException, MissingRequiredContextKeysException;
}
