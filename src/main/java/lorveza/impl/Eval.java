/*
 * Decides ALLOW, EXPLICIT_DENY or IMPLICIT_DENY for a request whose principal may sit under a
 * chain of parent principals. Only policies issued by trusted principals count, and trust grows as
 * the chain is walked: a parent that passes becomes a trusted issuer for those after it. The chain
 * and the main principal are evaluated twice, the second time with the enlarged set. Statement and
 * policy results are memoized in the runtime cache by principal position.
 */
package lorveza.impl;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.proto.Balsa;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Eval {
    static EvalResult evaluate(Runtime runtime,
                               Iterable<Policy> policies,
                               EvaluationRequest request,
                               Iterable<String> trustedPrincipals) {
        try {
            // Copied into a new HashSet because evaluateRequest adds newly trusted principals to
            // it; the caller's collection is not changed.
            Set<String> trustedPrincipalIds = new HashSet<>();
            for (String trustedPrincipal : trustedPrincipals) {
                trustedPrincipalIds.add(trustedPrincipal);
            }

            Answer answer = evaluateRequest(runtime, policies, request, trustedPrincipalIds);
            return new EvalResult(answer);
        } catch (EvaluationLevelException e) {
            return new EvalResult(Answer.IMPLICIT_DENY);
        } catch (Exception e) {
            return new EvalResult(e);
        }
    }

    /**
     * Example: trusted {R}, one parent P. Pass one checks P under R's policies; if allowed, P is
     * trusted, and the main principal then sees both R's and P's policies. Pass two checks P and
     * the main principal again.
     */
    private static Answer evaluateRequest(Runtime runtime,
                                          Iterable<Policy> policies,
                                          EvaluationRequest request,
                                          Set<String> trusted) {
        List<Map<String, Object>> inChain = request.getParentPrincipalContexts();
        if (inChain == null) {
            inChain = Collections.emptyList();
        }
        // In pass one only ALLOW earns trust, and an explicit deny ends the evaluation.
        for (int i = 0; i < inChain.size(); ++i) {
            Map<String, Object> intermediate = inChain.get(i);
            String principal = RequestUtil.principalId(intermediate);
            switch (evaluateTrusted(runtime, policies, intermediate, request, trusted, i)) {
                case ALLOW:
                    trusted.add(principal);
                    break;
                case EXPLICIT_DENY:
                    return Answer.EXPLICIT_DENY;
                case IMPLICIT_DENY:
                    break;
                default:
                    throw Util.IMPOSSIBLE;
            }
        }

        Answer mainAnswer = evaluateTrusted(runtime, policies, request.getPrincipalContext(), request, trusted, -1);
        if (mainAnswer == Answer.EXPLICIT_DENY) {
            return Answer.EXPLICIT_DENY;
        }

        // Pass two trusts a parent unless it explicitly denies, so an implicit deny no longer
        // withholds trust.
        for (int i = 0; i < inChain.size(); ++i) {
            Map<String, Object> intermediate = inChain.get(i);
            String principal = RequestUtil.principalId(intermediate);
            switch (evaluateTrusted(runtime, policies, intermediate, request, trusted, i)) {
                case ALLOW:
                case IMPLICIT_DENY:
                    trusted.add(principal);
                    break;
                case EXPLICIT_DENY:
                    return Answer.EXPLICIT_DENY;
                default:
                    throw Util.IMPOSSIBLE;
            }
        }

        // This check can only add an explicit deny; otherwise the first main answer stands, so
        // pass two never turns a deny into an allow.
        switch (evaluateTrusted(runtime, policies, request.getPrincipalContext(), request, trusted, -1)) {
            case ALLOW:
            case IMPLICIT_DENY:
                return mainAnswer;
            case EXPLICIT_DENY:
                return Answer.EXPLICIT_DENY;
            default:
                throw Util.IMPOSSIBLE;
        }
    }

    /**
     * Checks one principal, index -1 for the main one, against the policies of trusted issuers. A
     * matching DENY returns EXPLICIT_DENY at once, a matching ALLOW gives ALLOW, and otherwise the
     * result is IMPLICIT_DENY; DELEGATE is ignored.
     */
    private static Answer evaluateTrusted(Runtime runtime,
                                          Iterable<Policy> policies,
                                          Map<String, Object> principal,
                                          EvaluationRequest request,
                                          Set<String> trustedPrincipals,
                                          int index) {
        boolean answer = false;
        for (Policy policy : policies) {
            // True when no earlier policy has allowed; only then is answer this policy's own
            // result and fit to cache as its policy value.
            boolean hasPermitting = !answer;
            String issuer = policy.getIssuer().getId();
            if (issuer == null) {
                continue;
            }
            if (!trustedPrincipals.contains(issuer)) {
                continue;
            }
            Balsa.PolicyBlock policyBlock = policy.getPolicyBlock();
            boolean usePolicyVariables = Util.supportsPolicyVariables(policyBlock);
            Boolean cachedPolicyValue = runtime.getCache().policyValue(policyBlock, index);
            if (cachedPolicyValue != null) {
                if (cachedPolicyValue) {
                    answer = true;
                }
                continue;
            }

            for (Balsa.StatementBlock stmt : policyBlock.getStatementList()) {
                Boolean cachedStatementValue =
                        runtime.getCache().statementValue(stmt, index, usePolicyVariables);
                if (cachedStatementValue != null) {
                    if (cachedStatementValue) {
                        answer = true;
                    }
                    continue;
                }
                switch (stmt.getEffect()) {
                    case ALLOW:
                        // Once some allow is found, later ALLOW statements are neither evaluated
                        // nor cached, since they cannot change the answer.
                        if (!answer) {
                            boolean value =
                                    Statement.matches(runtime, stmt, principal, request, usePolicyVariables);
                            if (value) {
                                answer = true;
                            }
                            runtime.getCache().putStatementValue(stmt, index, usePolicyVariables, value);
                        }
                        break;
                    case DENY:
                        // A matching deny returns before anything is cached for it or its policy,
                        // so a cached value never stands in for a deny.
                        if (Statement.matches(runtime, stmt, principal, request, usePolicyVariables)) {
                            return Answer.EXPLICIT_DENY;
                        }
                        runtime.getCache().putStatementValue(stmt, index, usePolicyVariables, false);
                        break;
                    case DELEGATE:
                        // No-op
                        break;
                    default:
                        throw Util.IMPOSSIBLE;
                }
            }
            if (hasPermitting) {
                runtime.getCache().putPolicyValue(policyBlock, index, answer);
            }
        }
        return answer ? Answer.ALLOW : Answer.IMPLICIT_DENY;
    }
}
