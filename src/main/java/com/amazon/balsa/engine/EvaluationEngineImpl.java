/*
 * Holds a set of validated policies and decides whether a request is allowed by matching their
 * statements, counting only policies whose issuer id is in a trusted set. Both public entry points
 * first evaluate each parent principal's context, and a parent that is allowed joins the issuer
 * set, so its policies count for later parents and for the request itself. They then re-run the
 * parents and the request against a widened copy of the issuer set. If that re-run finds an
 * explicit deny, they return it flagged as a legacy-mode mismatch. evaluateTrustedPolicies does
 * the matching for one call, matchStatement turns data errors into non-matches, and
 * recordEvaluationTime stamps the elapsed microseconds.
 */
package com.amazon.balsa.engine;

import com.amazon.balsa.engine.matcher.StatementMatcher;
import com.amazon.balsa.engine.validator.PolicyValidator;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.error.MismatchedTypesException;
import com.amazon.balsa.error.MissingRequiredContextKeysException;
import com.amazon.balsa.error.MissingValueException;
import com.amazon.balsa.error.PolicyEvaluationException;
import com.amazon.balsa.proto.Balsa;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class EvaluationEngineImpl implements EvaluationEngine, Serializable {

    private static final long serialVersionUID = -7861738303195653995L;

    /**
     * Transient, so serialization never writes the policies; a deserialized engine holds none and
     * allows nothing until addPolicies is called again.
     */
    private transient Set<Policy> policies_;

    public EvaluationEngineImpl() {
        this.policies_ = new HashSet<Policy>();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Needed because defaultReadObject leaves a transient field null, and every evaluation
        // iterates this set.
        this.policies_ = new HashSet<Policy>();
    }

    /**
     * Builds an engine holding only those of the given policies that pass validation; a null
     * collection yields an empty engine.
     */
    public static EvaluationEngineImpl fromPolicies(Collection<Policy> policies) {
        EvaluationEngineImpl engine = new EvaluationEngineImpl();
        engine.addPolicies(policies);
        return engine;
    }

    /**
     * Merges into the existing set, so repeated calls accumulate; a policy failing PolicyValidator
     * is skipped without any error, and a null collection does nothing.
     */
    public void addPolicies(Collection<Policy> policies) {
        if (policies != null) {
            for (Policy policy : policies) {
                if (PolicyValidator.validate(policy).isValid()) {
                    // A HashSet, so a policy equal to one already held is not added twice, and
                    // evaluation follows the set's iteration order rather than insertion order.
                    policies_.add(policy);
                }
            }
        }
    }

    /**
     * Mutates the caller's issuers set: each parent whose trusted evaluation is allowed has its
     * aws:PrincipalId added, in list order. For parents [A, B] and issuers {root}, A is checked
     * with {root}; if A is allowed, B is checked with {root, A}, and the request with {root, A,
     * B}, or with {root, A} if B was not allowed. The returned time covers the whole call and
     * overwrites the time recorded inside evaluateTrustedPolicies.
     */
    @Override
    public EvaluationResponse evaluate(EvaluationRequest request, Set<String> issuers) throws PolicyEvaluationException, MissingRequiredContextKeysException {
        EvaluationResponseImpl response = null;
        long startTime = System.nanoTime();
        try {
            // One change tracker is passed to every evaluateTrustedPolicies call below, so what
            // one call records in it is visible to the calls after it.
            SemanticChange semanticHasChanged = new SemanticChange();

            // Trusted Principals
            EvaluationRequestImpl parentPrincipalRequest = null;
            if(request.getParentPrincipalContexts() != null) {
                for(Map<String, Object> currentPrincipal : request.getParentPrincipalContexts()) {
                    // Every parent must carry aws:PrincipalId, since it becomes an issuer id; a
                    // missing key aborts the call with an exception, not a denied response,
                    // because the catch below rethrows PolicyEvaluationException.
                    if(!currentPrincipal.containsKey("aws:PrincipalId")) {
                        throw new PolicyEvaluationException("Incomplete principal. Missing aws:PrincipalId");
                    }
                    // One copy of the request is made lazily and reused for every parent in both
                    // loops; the copy has no parent list of its own, and setPrincipalContext
                    // merges each parent's context into its principal map.
                    if(parentPrincipalRequest == null) {
                        parentPrincipalRequest = new EvaluationRequestImpl(request);
                    }
                    // set up the context and evaluate
                    parentPrincipalRequest.setPrincipalContext(currentPrincipal);
                    response = evaluateTrustedPolicies(parentPrincipalRequest, issuers, semanticHasChanged);
                    // Only an allowed parent becomes a trusted issuer; a plain non-allow leaves
                    // issuers unchanged, while an explicit deny from a parent ends evaluation at
                    // once.
                    if (response.isAllowed()) {
                        issuers.add((String)currentPrincipal.get("aws:PrincipalId"));
                    } else if (response.isExplicitDeny()) {
                        recordEvaluationTime(response, startTime);
                        return response;
                    }
                }
            }
            // The request is judged with the issuer set grown above; unless the re-check below
            // finds an explicit deny, this response is the one returned. The re-check runs only
            // when parents exist and this result is not already an explicit deny.
            response = evaluateTrustedPolicies(request, issuers, semanticHasChanged);
            if (!response.isExplicitDeny() && request.getParentPrincipalContexts() != null) {
                // A copy, so this pass does not widen the caller's issuers set.
                Set<String> updatedIssuers = new HashSet<String>(issuers);
                for(Map<String, Object> currentPrincipal : request.getParentPrincipalContexts()) {
                    // set up the context and evaluate
                    parentPrincipalRequest.setPrincipalContext(currentPrincipal);
                    EvaluationResponseImpl parentResponse = evaluateTrustedPolicies(parentPrincipalRequest, updatedIssuers, semanticHasChanged);
                    if (parentResponse.isExplicitDeny()) {
                        recordEvaluationTime(parentResponse, startTime);
                        // The deny is still returned, but it is flagged as a legacy-mode mismatch,
                        // marking that it arose only under the widened issuer set.
                        parentResponse.setLegacyModeResultMismatch(true);
                        return parentResponse;
                    }
                    // Every parent is added here whatever its result, unlike the first pass; a
                    // parent that was not allowed earlier can now contribute its deny statements
                    // to later parents and to the request.
                    updatedIssuers.add((String)currentPrincipal.get("aws:PrincipalId"));
                }
                // change the issuer set before re-evaluating against the original request, if the previous result did not deny
                EvaluationResponseImpl updatedResponse = evaluateTrustedPolicies(request, updatedIssuers, semanticHasChanged);
                // Only an explicit deny from this re-run is used; an allow or plain non-allow is
                // discarded in favour of the earlier response.
                if (updatedResponse.isExplicitDeny()) {
                    recordEvaluationTime(updatedResponse, startTime);
                    updatedResponse.setLegacyModeResultMismatch(true); // Ignore this result - we are in legacy mode
                    return updatedResponse;
                }
            }
        } catch (AuthorizationException e) {
            // Any other AuthorizationException, including a RuntimeException wrapped by
            // evaluateTrustedPolicies, becomes a response that is neither allowed nor explicitly
            // denied.
            if(e instanceof PolicyEvaluationException) {
                throw (PolicyEvaluationException)e;
            }
            response = new EvaluationResponseImpl();
            response.setAllowed(false);
            response.setExplicitDeny(false);
            // In debug mode the error is attached, unwrapped one level when it has a cause, so a
            // wrapped RuntimeException is reported rather than its wrapper.
            if (request.isDebugEnabled()) {
                if(e.getCause() != null) {
                    response.setRootEvaluationError(e.getCause());
                } else {
                    response.setRootEvaluationError(e);
                }
            }
        }
        recordEvaluationTime(response, startTime);
        return response;
    }

    /**
     * Runs the same two passes as evaluate, with two differences: a parent whose aws:PrincipalId
     * is already in issuers is skipped, and each parent gets its own fresh copy of the request
     * instead of one shared copy.
     */
    @Override
    public EvaluationResponse evaluateInLegacyMode(EvaluationRequest request, Set<String> issuers)
            throws PolicyEvaluationException, MissingRequiredContextKeysException {
        EvaluationResponseImpl response = null;
        long startTime = System.nanoTime();
        try {
            SemanticChange semanticHasChanged = new SemanticChange();
            // Trusted Principals
            if(request.getParentPrincipalContexts() != null) {
                for(Map<String, Object> currentPrincipal : request.getParentPrincipalContexts()) {
                    if(!currentPrincipal.containsKey("aws:PrincipalId")) {
                        throw new PolicyEvaluationException("Incomplete principal. Missing aws:PrincipalId");
                    }
                    // Checked against the caller's set, which grows in this loop, so a parent
                    // listed again after being allowed is not evaluated a second time.
                    if (issuers.contains(currentPrincipal.get("aws:PrincipalId"))) {
                        continue;
                    }
                    // create a new request so that we don't have to deal with setting it back in case of an error
                    EvaluationRequestImpl parentPrincipalRequest = new EvaluationRequestImpl(request);
                    // set up the context and evaluate
                    parentPrincipalRequest.setPrincipalContext(currentPrincipal);
                    response = evaluateTrustedPolicies(parentPrincipalRequest, issuers, semanticHasChanged);
                    if (response.isAllowed()) {
                        issuers.add((String)currentPrincipal.get("aws:PrincipalId"));
                    } else if (response.isExplicitDeny()) {
                        recordEvaluationTime(response, startTime);
                        return response;
                    }
                }
            }
            response = evaluateTrustedPolicies(request, issuers, semanticHasChanged);
            if (!response.isExplicitDeny() && request.getParentPrincipalContexts() != null) {
                Set<String> updatedIssuers = new HashSet<String>(issuers);
                for(Map<String, Object> currentPrincipal : request.getParentPrincipalContexts()) {
                    // Tested against issuers, not updatedIssuers: parents trusted before this pass
                    // are skipped, and they are already in updatedIssuers because it was copied
                    // from issuers.
                    if (issuers.contains(currentPrincipal.get("aws:PrincipalId"))) {
                        continue;
                    }
                    // Create a new request here, we don't want to modify the original in legacy mode
                    EvaluationRequestImpl parentPrincipalRequest = new EvaluationRequestImpl(request);
                    // set up the context and evaluate
                    parentPrincipalRequest.setPrincipalContext(currentPrincipal);
                    EvaluationResponseImpl parentResponse = evaluateTrustedPolicies(parentPrincipalRequest, updatedIssuers, semanticHasChanged);
                    if (parentResponse.isExplicitDeny()) {
                        recordEvaluationTime(parentResponse, startTime);

                        parentResponse.setLegacyModeResultMismatch(true);
                        return parentResponse;
                    }
                    updatedIssuers.add((String)currentPrincipal.get("aws:PrincipalId"));
                }
                EvaluationResponseImpl updatedResponse = evaluateTrustedPolicies(request, updatedIssuers, semanticHasChanged);
                if (updatedResponse.isExplicitDeny()) {
                    recordEvaluationTime(updatedResponse, startTime);

                    updatedResponse.setLegacyModeResultMismatch(true); // Ignore this result - we are in legacy mode
                    return updatedResponse;
                }
            }
        } catch (AuthorizationException e) {
            if(e instanceof PolicyEvaluationException) {
                throw (PolicyEvaluationException)e;
            }
            response = new EvaluationResponseImpl();
            response.setAllowed(false);
            response.setExplicitDeny(false);

            if (request.isDebugEnabled()) {
                if(e.getCause() != null) {
                    response.setRootEvaluationError(e.getCause());
                } else {
                    response.setRootEvaluationError(e);
                }
            }
         }
        recordEvaluationTime(response, startTime);
        return response;
    }

    /**
     * For callers that don't track semantic changes; the fresh tracker is discarded after the
     * call.
     */
    protected EvaluationResponseImpl evaluateTrustedPolicies(EvaluationRequest request, Set<String> issuers) throws AuthorizationException {
        return evaluateTrustedPolicies(request, issuers, new SemanticChange()); // not tracking differences
    }

    /**
     * Computes one decision over policies_, starting from not allowed: any matching DENY wins,
     * otherwise any matching ALLOW allows, otherwise the result is an implicit non-allow. Outside
     * debug mode, matching stops at the first deny and skips further allow matching once one allow
     * has matched. In debug mode every statement is matched, so the list of deciding statements is
     * complete.
     */
    protected EvaluationResponseImpl evaluateTrustedPolicies(EvaluationRequest request, Set<String> issuers,  SemanticChange semanticHasChanged)
            throws AuthorizationException {
        final long startTime = System.nanoTime();
        final boolean debugMode = request.isDebugEnabled();
        EvaluationResponseImpl response = new EvaluationResponseImpl();
        response.getMatchContext().setTrustedIssuers(issuers);
        response.setAllowed(false);

        List<Balsa.StatementBlock> explicitMatchingStatements = new LinkedList<Balsa.StatementBlock>();

        try {
            boolean allowed = false;
            Iterator<Policy> iterator = policies_.iterator();
            policyLoop:
            while (iterator.hasNext()) {
                Policy currentPolicy = iterator.next();

                // Skip policies that were issued by untrusted principals
                if (!issuers.contains(currentPolicy.getIssuer().getId()))
                    continue;

                for (Balsa.StatementBlock currentBlock : currentPolicy.getPolicyBlock().getStatementList()) {
                    switch (currentBlock.getEffect()) {

                    case ALLOW:
                        // Once any deny has matched, later allow statements are never evaluated,
                        // so they can't reach the debug list.
                        if (!response.isExplicitDeny()) { // if no explicit deny yet
                            // only check for allow if this is debug mode. Otherwise we can stop
                            if ((!allowed || debugMode) && matchStatement(currentBlock, currentPolicy, request,  semanticHasChanged)) {
                                if (!allowed) {
                                    allowed = true;
                                }

                                if (debugMode) {
                                    explicitMatchingStatements.add(currentBlock);
                                }
                            }
                        }
                        break;

                    case DENY:
                        // Deny statements are matched even after an allow, since a deny overrides
                        // it; in debug mode each later deny overwrites the match context, which
                        // ends up pointing at the last matching deny.
                        if (matchStatement(currentBlock, currentPolicy, request, semanticHasChanged)) {
                            response.setExplicitDeny(true);
                            response.getMatchContext().setPolicy(currentPolicy);
                            response.getMatchContext().setStatementBlock(currentBlock);
                            if (debugMode) {
                                // The list is cleared only while allowed is true, which drops the
                                // allows collected before the first deny; after that allowed is
                                // false, so later denies accumulate. The final list holds only
                                // matching denies if any deny matched, else every matching allow.
                                if (allowed) {
                                    explicitMatchingStatements.clear();
                                }
                                explicitMatchingStatements.add(currentBlock);
                            }

                            allowed = false;
                            // an explicit deny ends the evaluation unless debug information is collected
                            if (!debugMode) {
                                break policyLoop;
                            }
                        }
                        break;

                    // Effects other than ALLOW and DENY are ignored.
                    default:
                        break;
                    }
                }
            }

            // False whenever a deny matched, because each matching deny resets allowed and no
            // allow is matched after it.
            response.setAllowed(allowed);
            if (debugMode) {
                response.setStatements(explicitMatchingStatements);
            }
        } catch (RuntimeException e) {
            // Unchecked errors from matching are wrapped, so the public methods turn them into a
            // non-allow response instead of letting them escape.
            throw new AuthorizationException(e);
        } finally {
            // Copies the shared tracker's state onto this response; since the tracker may hold a
            // change recorded by an earlier call, a response can be marked even if its own
            // matching recorded nothing.
            if(semanticHasChanged.isSemanticChange()) {
                response.changeInPrincipalSemantics();
            }
        }
        // For the response they return, evaluate and evaluateInLegacyMode overwrite this per-call
        // time with their total time.
        recordEvaluationTime(response, startTime);
        return response;
    }

    /**
     * MissingValueException, MismatchedTypesException and InvalidPolicyException mean the
     * statement does not match, so a deny whose condition needs an absent key does not deny; other
     * AuthorizationExceptions propagate.
     */
    private static boolean matchStatement(Balsa.StatementBlock currentBlock,
            Policy currentPolicy, EvaluationRequest request, SemanticChange semanticHasChanged)
            throws AuthorizationException {
        try {
            return StatementMatcher.matches(currentBlock, currentPolicy, request, semanticHasChanged);
        } catch (MissingValueException | MismatchedTypesException
                | InvalidPolicyException e) {
            return false;
        }
    }

    private static void recordEvaluationTime(EvaluationResponseImpl response,
            final long startTime) {
        // Stores whole microseconds since startTime, truncating: 2,500,999 ns is recorded as 2500.
        response.setEvaluationTime(TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - startTime));
    }
}
