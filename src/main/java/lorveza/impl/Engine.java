/*
 * Implements EvaluationEngine by choosing an evaluator per request. The constructor scans the
 * policies once and records whether any has a version-2015 or version-2017 policy block. In that
 * case, and always in legacy mode, a fresh library EvaluationEngineImpl holding every policy does
 * the evaluation. Otherwise Eval runs over the same policies with a caching RuntimeImpl, and its
 * elapsed time goes into the response.
 */
package lorveza.impl;

import com.amazon.balsa.engine.EvaluationEngine;
import com.amazon.balsa.engine.EvaluationEngineImpl;
import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.EvaluationResponse;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.error.MissingRequiredContextKeysException;
import com.amazon.balsa.error.PolicyEvaluationException;

import java.time.Duration;
import java.util.Collections;
import java.util.Set;

public class Engine implements EvaluationEngine {
    private boolean has2015Policies = false;
    private final Iterable<Policy> policies;

    /**
     * Policies are walked here and again on every evaluation, so the Iterable must yield the same
     * policies each time.
     */
    public Engine(Iterable<Policy> policies) {
        this.policies = policies;
        for (Policy policy : policies) {
            switch (policy.getPolicyBlock().getVersion()) {
                case V_2015_01_01:
                case V_2017_01_01:
                    has2015Policies = true;
                    break;
                default:
                    break;
            }
        }
    }

    private EvaluationResponse evaluateWithBalsa(
    		EvaluationRequest request, Set<String> trustedPrincipals, boolean legacyMode)
            throws PolicyEvaluationException, MissingRequiredContextKeysException {
        // A new delegate is built and filled on each call, so nothing carries over between
        // requests.
        EvaluationEngineImpl delegate = new EvaluationEngineImpl();
        for (Policy policy : policies) {
            delegate.addPolicies(Collections.singleton(policy));
        }
        if (legacyMode) {
            return delegate.evaluateInLegacyMode(request, trustedPrincipals);
        } else {
            return delegate.evaluate(request, trustedPrincipals);
        }
    }

    @Override
    public EvaluationResponse evaluate(EvaluationRequest evaluationRequest, Set<String> trustedPrincipals)
            throws PolicyEvaluationException, MissingRequiredContextKeysException {
        if (has2015Policies) {
            return evaluateWithBalsa(evaluationRequest, trustedPrincipals, false);
        }
        
        // Timing starts after the version check. The duration is taken once Eval.evaluate returns,
        // before the response is built.
        long start = System.nanoTime();
        
        // A new RuntimeImpl is made per call, so its cache covers only this request.
        return Eval.evaluate(
                new RuntimeImpl(true), policies, evaluationRequest, trustedPrincipals)
                    .toEvaluationResponse(Duration.ofNanos(System.nanoTime() - start));
    }

    @Override
    public EvaluationResponse evaluateInLegacyMode(
            EvaluationRequest evaluationRequest, Set<String> trustedPrincipals)
            throws PolicyEvaluationException, MissingRequiredContextKeysException {
        // Legacy mode always goes to the library engine, whatever the policy versions.
        return evaluateWithBalsa(evaluationRequest, trustedPrincipals, true);
    }
}
