package com.amazon.balsa.engine.matcher;

import com.amazon.balsa.Configuration;
import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.engine.Principal;
import com.amazon.balsa.engine.SemanticChange;
import com.amazon.balsa.engine.matcher.conditions.ConditionUtil;
import com.amazon.balsa.engine.matcher.principals.FederatedPrincipalMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.error.BalsaException;
import com.amazon.balsa.error.InvalidBinaryException;
import com.amazon.balsa.error.InvalidBooleanException;
import com.amazon.balsa.error.InvalidDateException;
import com.amazon.balsa.error.InvalidIPException;
import com.amazon.balsa.error.InvalidNumberException;
import com.amazon.balsa.error.MismatchedTypesException;
import com.amazon.balsa.error.MissingValueException;
import com.amazon.balsa.error.PolicyEvaluationException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.proto.ProtoConditionType;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A static utility class which provides the statement matching functionality needed for policy evaluators
 */
public class StatementMatcher {
    private static final String AWS_PRINCIPAL_ID_CONTEXT_FIELD = "aws:PrincipalId";
    private static final String AWS_RESOURCE_ARN_CONTEXT_FIELD = "aws:ARN";
    private static final String AWS_ACTION_CONTEXT_FIELD = "aws:Action";
    private static final String AWS_PRINCIPAL_PROVIDER_CONTEXT_FIELD = "aws:PrincipalProvider";
    private static final String AWS_PRINCIPAL_GROUPS_FIELD = "aws:PrincipalGroups";

    /**
     * Private constructor to prevent instantiation
     */
    private StatementMatcher() {
    }

    /**
     * Determine if a statement corresponds to an evaluation request.
     *
     * @param s           A statement
     * @param policy      The evaluator's policy
     * @param evalRequest The request to be evaluated
     * @return True iff the statement corresponds to the request
     * @throws AuthorizationException
     */
    public static boolean matches(Balsa.StatementBlock s, Policy policy,
                                  EvaluationRequest evalRequest)
            throws AuthorizationException {
        return matchesPrincipal(s, policy, evalRequest)
                && matchesAction(s, policy, evalRequest)
                && matchesResource(s, policy, evalRequest)
                && matchesConditions(s, policy, evalRequest)
                && matchesRequestContext(s, policy, evalRequest);
    }

    /**
     * Determine if a statement corresponds to an evaluation request.
     *
     * @param s           A statement
     * @param policy      The evaluator's policy
     * @param evalRequest The request to be evaluated
     * @param semantic    Records whether the old and new NotPrincipal semantics disagree
     * @return True iff the statement corresponds to the request
     * @throws AuthorizationException
     */
    public static boolean matches(Balsa.StatementBlock s, Policy policy,
                                  EvaluationRequest evalRequest,
                                  SemanticChange semantic)
            throws AuthorizationException {
        return matchesPrincipal(s, policy, evalRequest, semantic)
                && matchesAction(s, policy, evalRequest)
                && matchesResource(s, policy, evalRequest)
                && matchesConditions(s, policy, evalRequest)
                && matchesRequestContext(s, policy, evalRequest);
    }

    /**
     * Determine if the Principal block of a statement corresponds to an evaluation request
     *
     * @param s           A statement
     * @param policy      The evaluator's policy
     * @param evalRequest The request to be evaluated
     * @return True iff the Principal matches
     * @throws AuthorizationException
     */
    public static boolean matchesPrincipal(Balsa.StatementBlock s, Policy policy,
                                           EvaluationRequest evalRequest)
            throws AuthorizationException {
        return matchesPrincipal(s, policy, evalRequest, new SemanticChange());
    }

    /**
     * Determine if the Principal block of a statement corresponds to an evaluation request
     *
     * @param s           A statement
     * @param policy      The evaluator's policy
     * @param evalRequest The request to be evaluated
     * @param semantic    Records whether the old and new NotPrincipal semantics disagree
     * @return True iff the Principal matches
     * @throws AuthorizationException
     */
    private static boolean matchesPrincipal(Balsa.StatementBlock s, Policy policy,
                                            EvaluationRequest evalRequest,
                                            SemanticChange semantic)
            throws AuthorizationException {
        // Both semantics run only when comparison is requested, no earlier statement has already
        // recorded a disagreement, and this statement has a NotPrincipal-style block. Otherwise
        // only the selected semantics runs, so the extra cost is paid only where the two can
        // differ.
        if (evalRequest.compareNotPrincipalSemantics() && !semantic.isSemanticChange() &&
                isNotTypeBlock(s)) {
            Exception evalException = null;
            boolean semanticEval;
            try {
                try {
                    if (evalRequest.applyNewNotPrincipalSemantics()) {
                        semanticEval = matchesPrincipalUsingNewSemantics(s, policy, evalRequest);
                    }
                    else {
                        semanticEval = matchesPrincipalUsingOldSemantics(s, policy, evalRequest);
                    }
                } catch (Exception e) {
                    // The exception is kept so the handler below can compare it with whatever the
                    // other semantics throws. An Error is not caught here, so evalException stays
                    // null for it.
                    evalException = e;
                    throw e;
                }
            } catch (Throwable t) {
                // The applied semantics failed; evaluate with the other semantics and compare the outcome
                try {
                    // The other semantics is the one not selected by
                    // applyNewNotPrincipalSemantics. Its result only feeds the SemanticChange flag
                    // and is never returned.
                    boolean otherSemanticEval = evalRequest.applyNewNotPrincipalSemantics() ?
                            matchesPrincipalUsingOldSemantics(s, policy, evalRequest)
                            : matchesPrincipalUsingNewSemantics(s, policy, evalRequest);
                    // The applied semantics failed. If it threw an Exception, or if the other
                    // semantics returns true, the two outcomes differ, so the change is recorded.
                    if (evalException != null || otherSemanticEval)
                        semantic.semanticChanged();
                } catch (Exception secondaryException) {
                    // Both semantics failed. They count as agreeing only when both exceptions have
                    // the same class name and an equal message. Any other pair of exceptions
                    // records a change.
                    if (evalException == null ||
                            !evalException.getClass().
                                    getName().
                                    equals(secondaryException.getClass().getName()) ||
                            !Objects.equals(evalException.getMessage(),
                                    secondaryException.getMessage()))
                        semantic.semanticChanged();
                }
                // The original failure is always rethrown, whatever the comparison found, so
                // callers see the same outcome as without comparison.
                throw t;
            }
            try {
                // The applied semantics succeeded. A different boolean from the other semantics
                // records a change, but the applied result is still the one returned.
                if (semanticEval != (evalRequest.applyNewNotPrincipalSemantics() ?
                        matchesPrincipalUsingOldSemantics(s, policy, evalRequest)
                        : matchesPrincipalUsingNewSemantics(s, policy, evalRequest)))
                    semantic.semanticChanged();
            } catch (Exception e) {
                // The applied semantics succeeded while the other one threw, which counts as a
                // disagreement. The exception is swallowed so the comparison never changes the
                // result.
                semantic.semanticChanged();
            }
            return semanticEval;
        }
        else {
            // Without comparison, only the semantics selected on the request is evaluated.
            return evalRequest.applyNewNotPrincipalSemantics() ?
                    matchesPrincipalUsingNewSemantics(s, policy, evalRequest) :
                    matchesPrincipalUsingOldSemantics(s, policy, evalRequest);
        }
    }

    /**
     * True when any of the four principal-style blocks is marked as a Not type. A selector block
     * never counts.
     */
    private static boolean isNotTypeBlock(Balsa.StatementBlock s) {
        return (s.hasPrincipalBlock() && s.getPrincipalBlock().getIsNotType()) ||
                (s.hasPrincipalMapBlock() && s.getPrincipalMapBlock().getIsNotType()) ||
                (s.hasPrincipalGroupBlock() && s.getPrincipalGroupBlock().getIsNotType()) ||
                (s.hasPrincipalGroupMapBlock() && s.getPrincipalGroupMapBlock().getIsNotType()) ;
    }

    /**
     * Evaluates the Principal and PrincipalGroup match using legacy semantics
     * This is called either when applyNewNotPrincipalSemantics is not set or, for comparison,
     * when compareNotPrincipalSemantics is set and the statement has a NotPrincipal block
     *
     *
     * @param s           A statement
     * @param policy      The evaluator's policy
     * @param evalRequest The request to be evaluated
     */
    private static boolean matchesPrincipalUsingOldSemantics(Balsa.StatementBlock s,
                                                             Policy policy,
                                                             EvaluationRequest evalRequest)
            throws AuthorizationException {

        // Legacy semantics passes the Not flag to the matcher and returns true on the first block
        // or entry that matches. Blocks are tried in this order, and a positive result from any
        // one block is enough.
        if (s.hasPrincipalBlock()) {
            final Balsa.PrincipalBlock principalBlock = s.getPrincipalBlock();
            if (Configuration
                    .getPrincipalMatcherForProvider(principalBlock.getProvider())
                    .matches(principalBlock.getIsNotType(),
                            principalBlock.getPrincipalList(),
                            getLegacyPrincipal(evalRequest))) {
                return true;
            }
        }

        if (s.hasPrincipalMapBlock()) {
            Balsa.PrincipalMapBlock principalMapBlock = s.getPrincipalMapBlock();
            for (Balsa.PrincipalMapEntry principalMapEntry : principalMapBlock.getEntryList()) {

                if (Configuration
                        .getPrincipalMatcherForProvider(principalMapEntry.getProvider())
                        .matches(principalMapBlock.getIsNotType(),
                                principalMapEntry.getPrincipalList(),
                                getLegacyPrincipal(evalRequest))) {
                    return true;
                }
            }
        }

        if (s.hasPrincipalGroupBlock()) {
            final Balsa.PrincipalGroupBlock principalGroupBlock = s.getPrincipalGroupBlock();
            final PrincipalGroupMatcher matcher = Configuration
                    .getPrincipalGroupMatcherForProvider(principalGroupBlock.getProvider());
            // Each group from the request is tested on its own, so one matching group satisfies
            // the block. With no groups in the request, this block never matches.
            for (final String group : getLegacyGroups(evalRequest)) {
                if (matcher.matches(principalGroupBlock.getIsNotType(),
                        principalGroupBlock.getGroupList(), group)) {
                    return true;
                }
            }
        }

        if (s.hasPrincipalGroupMapBlock()) {
            Balsa.PrincipalGroupMapBlock principalGroupMapBlock = s.getPrincipalGroupMapBlock();
            for (Balsa.PrincipalGroupMapEntry principalGroupMapEntry : principalGroupMapBlock
                    .getEntryList()) {
                final PrincipalGroupMatcher matcher = Configuration
                        .getPrincipalGroupMatcherForProvider(principalGroupMapEntry.getProvider());
                for (final String group : getLegacyGroups(evalRequest)) {
                    if (matcher.matches(principalGroupMapBlock.getIsNotType(),
                            principalGroupMapEntry.getGroupList(), group)) {
                        return true;
                    }
                }
            }
        }

        // The selector block is consulted only when no earlier block matched. Its result is final,
        // including false.
        if (s.hasPrincipalSelectorBlock()) {
            return callSelectorMatcher(s.getPrincipalSelectorBlock().getSelector(), policy,
                    evalRequest, SelectorMatcher.Block.PRINCIPAL_BLOCK);
        }

        return false;
    }

    private static void checkPrincipalInvariants(final PrincipalMatcher principalMatcher,
                                  final boolean isNot,
                                  final List<String> principals)
            throws AuthorizationException {
        // Only federated principal matchers are checked. A positive block that lists a bare "*" is
        // rejected with an error instead of being matched.
        if(principalMatcher instanceof FederatedPrincipalMatcher) {
            if (!isNot && principals.contains("*")) {
                throw new AuthorizationException(String.format("Bare wildcard values not supported in federated principal specification"));
            }
        }
    }

    /**
     * Evaluates the Principal and PrincipalGroup match using new semantics. The new semantics differ from
     * the legacy semantics for various request and policy combinations.
     * This is called either when applyNewNotPrincipalSemantics is set or, for comparison,
     * when compareNotPrincipalSemantics is set and the statement has a NotPrincipal block
     *
     *
     * @param s           A statement
     * @param policy      The evaluator's policy
     * @param evalRequest The request to be evaluated
     */
    private static boolean matchesPrincipalUsingNewSemantics(Balsa.StatementBlock s,
                                                             Policy policy,
                                                             EvaluationRequest evalRequest)
            throws AuthorizationException {

        // New semantics computes a plain match for every entry and applies Not logic here. A
        // positive block returns true as soon as it matches. A Not block only collects whether the
        // request hit any of its entries, and the decision is made after all blocks are seen.
        boolean canMatch = false;
        // prevCanMatch: a NotPrincipal block is present; cantMatch: the request matched a NotPrincipal entry
        boolean prevCanMatch = false;
        boolean cantMatch = false;
        if (s.hasPrincipalBlock()) {
            final Balsa.PrincipalBlock principalBlock = s.getPrincipalBlock();
            final PrincipalMatcher principalMatcher = Configuration
                    .getPrincipalMatcherForProvider(principalBlock.getProvider());
            boolean isNotType = principalBlock.getIsNotType();
            boolean result = principalMatcher.matchesUsingNewSemantics(principalBlock.getPrincipalList(),
                    getLegacyPrincipal(evalRequest));
            // The invariant check runs after the match is computed. A bare wildcard in a positive
            // federated block therefore throws even if the match would have succeeded.
            checkPrincipalInvariants(principalMatcher, isNotType, principalBlock.getPrincipalList());
            if(isNotType) {
                prevCanMatch = true;
                cantMatch |= result;
            }
            else if(result) {
                return true;
            }
        }

        if(s.hasPrincipalMapBlock()) {
            Balsa.PrincipalMapBlock principalMapBlock = s.getPrincipalMapBlock();
            boolean isNotType = principalMapBlock.getIsNotType();
            // A Not map block marks the statement as able to match even when it has no entries. An
            // empty NotPrincipal map then lets every request through unless another Not block
            // excludes it.
            if(isNotType)
                prevCanMatch = true;
            for (Balsa.PrincipalMapEntry principalMapEntry : principalMapBlock.getEntryList()) {
                final PrincipalMatcher principalMatcher = Configuration
                        .getPrincipalMatcherForProvider(principalMapEntry.getProvider());
                // Here the check runs before matching each entry. An entry that violates it stops
                // evaluation before any later entry is tried.
                checkPrincipalInvariants(principalMatcher, isNotType, principalMapEntry.getPrincipalList());
                boolean result = principalMatcher.matchesUsingNewSemantics(principalMapEntry.getPrincipalList(),
                        getLegacyPrincipal(evalRequest));
                if(isNotType)
                    cantMatch |= result;
                else if(result)
                    return true;
            }
        }

        if(s.hasPrincipalGroupBlock()) {
            final Balsa.PrincipalGroupBlock principalGroupBlock = s.getPrincipalGroupBlock();
            final PrincipalGroupMatcher matcher = Configuration
                    .getPrincipalGroupMatcherForProvider(principalGroupBlock.getProvider());
            boolean isNotType = principalGroupBlock.getIsNotType();
            // With no groups in the request, the loop body never runs. A Not group block then
            // excludes nothing while still enabling a match.
            if(isNotType)
                prevCanMatch = true;
            for (final String group : getLegacyGroups(evalRequest)) {
                boolean result = matcher.matchesUsingNewSemantics(principalGroupBlock.getGroupList(), group);
                if(isNotType)
                    cantMatch |= result;
                else if(result)
                    return true;
            }
        }

        if(s.hasPrincipalGroupMapBlock()) {
            Balsa.PrincipalGroupMapBlock principalGroupMapBlock = s.getPrincipalGroupMapBlock();
            boolean isNotType = principalGroupMapBlock.getIsNotType();
            if(isNotType)
                prevCanMatch = true;
            for (Balsa.PrincipalGroupMapEntry principalGroupMapEntry : principalGroupMapBlock
                    .getEntryList()) {
                final PrincipalGroupMatcher matcher = Configuration
                        .getPrincipalGroupMatcherForProvider(principalGroupMapEntry.getProvider());
                for (final String group : getLegacyGroups(evalRequest)) {
                    boolean result = matcher.matchesUsingNewSemantics(principalGroupMapEntry.getGroupList(), group);
                    if (isNotType)
                        cantMatch |= result;
                    else if(result)
                        return true;
                }
            }
        }

        // When the selector block is present, it decides the result and the Not results collected
        // above are ignored.
        if (s.hasPrincipalSelectorBlock()) {
            return callSelectorMatcher(s.getPrincipalSelectorBlock().getSelector(), policy,
                    evalRequest, SelectorMatcher.Block.PRINCIPAL_BLOCK);
        }

        // The statement matches only if some Not block was present and the request hit none of the
        // Not entries. With no principal blocks at all, the result is false.
        canMatch = !cantMatch && prevCanMatch;
        return canMatch;
    }

    /**
     * Determine if the Action block of a statement corresponds to an evaluation request
     *
     * @param s           A statement
     * @param policy      The evaluator's policy
     * @param evalRequest The request to be evaluated
     * @return True iff the Action matches
     * @throws AuthorizationException
     */
    public static boolean matchesAction(Balsa.StatementBlock s, Policy policy,
                                        EvaluationRequest evalRequest)
            throws AuthorizationException {
        // An Action block takes precedence over an Action selector block. A statement with neither
        // never matches.
        if (s.hasActionBlock()) {
            return ActionMatcher.matchAction(s.getActionBlock(),
                    getLegacyAction(evalRequest),
                    evalRequest.getRequestContext());
        }


        if (s.hasActionSelectorBlock()) {
            return callSelectorMatcher(s.getActionSelectorBlock().getSelector(), policy,
                    evalRequest, SelectorMatcher.Block.ACTION_BLOCK);
        }

        return false;
    }

    /**
     * Determine if the Resource block of a statement corresponds to an evaluation request
     *
     * @param s           A statement
     * @param policy      The evaluator's policy
     * @param evalRequest The request to be evaluated
     * @return True iff the Resource matches
     * @throws AuthorizationException
     */
    public static boolean matchesResource(Balsa.StatementBlock s, Policy policy,
                                          EvaluationRequest evalRequest)
            throws AuthorizationException {
        // A Resource block takes precedence over a Resource selector block. A statement with
        // neither never matches.
        if (s.hasResourceBlock()) {
            return ResourceMatcher.matchResource(evalRequest,
                    s.getResourceBlock(),
                    getLegacyResource(evalRequest),
                    policy.getPolicyBlock().getVersion());
        }

        if (s.hasResourceSelectorBlock()) {
            return callSelectorMatcher(s.getResourceSelectorBlock().getSelector(), policy,
                    evalRequest, SelectorMatcher.Block.RESOURCE_BLOCK);
        }

        return false;
    }

    /**
     * Determine if the Condition block of a statement corresponds to an evaluation request
     *
     * @param s           A statement
     * @param policy      The evaluator's policy
     * @param evalRequest The request to be evaluated
     * @return True iff the Condition matches
     * @throws AuthorizationException
     */
    public static boolean matchesConditions(Balsa.StatementBlock s, Policy policy,
                                            EvaluationRequest evalRequest)
            throws AuthorizationException {
        // An absent condition block matches, and so does one with no entries.
        boolean matchResult = true;
        if (s.hasConditionBlock()) {
            Balsa.ConditionBlock conditionBlock = s.getConditionBlock();
            Map<String, Object> context = evalRequest.getLegacyContext();
            Balsa.Version version = policy.getPolicyBlock().getVersion();
            for (Balsa.ConditionEntry conditionEntry : conditionBlock.getEntryList()) {
                // The non-short-circuit & evaluates every entry even after one has failed, so an
                // exception from a later entry is still thrown.
                matchResult = matchResult &
                        matchesCondition(conditionEntry, context, version);
            }
        }
        return matchResult;
    }

    /**
     * Determine if the RequestContext block of a statement corresponds to an evaluation request
     *
     * @param s           A statement
     * @param policy      The evaluator's policy
     * @param evalRequest The request to be evaluated
     * @return True iff the RequestContext matches
     * @throws AuthorizationException
     */
    public static boolean matchesRequestContext(Balsa.StatementBlock s,
                                                Policy policy,
                                                EvaluationRequest evalRequest)
            throws AuthorizationException {
        // A request selector is optional. Without one, the request context always matches.
        if (s.hasRequestSelectorBlock()) {
            return callSelectorMatcher(s.getRequestSelectorBlock().getSelector(), policy,
                    evalRequest, SelectorMatcher.Block.REQUEST_BLOCK);
        }

        return true;
    }

    /**
     * Determine if a Condition matches a legacy context
     *
     * @param entry   A ConditionEntry
     * @param context The legacy context
     * @param version The version
     * @return True iff the ConditionEntry matches
     * @throws AuthorizationException
     */
    @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
    public static boolean matchesCondition(Balsa.ConditionEntry entry,
                                           Map<String, Object> context,
                                           Balsa.Version version)
            throws AuthorizationException {

        Balsa.ConditionType conditionType = entry.getType();

        // A NONSTANDARD entry names its real type as a string. It must be a ProtoConditionType
        // constant, and an unknown name fails evaluation rather than being treated as false.
        if (conditionType.equals(Balsa.ConditionType.NONSTANDARD)) {
            String nonstandardCondition = entry.getNonstandardType();
            try {
                conditionType = ProtoConditionType.valueOf(nonstandardCondition).getType();
            }
            catch (IllegalArgumentException e){
                throw new PolicyEvaluationException("Could not evaluate a Condition of unknown type: " + nonstandardCondition);
            }
        }

        final ConditionMatcher matcher =
                Configuration.getMatcherForConditionType(conditionType);

        // Check for value associated with the key in the context.
        final String stringKey = entry.getKey().getStringKey();
        // An empty string key means the key is given as an enum and is converted to its string
        // form for the lookup.
        Object value = context.get(stringKey.isEmpty() ?
                ConditionUtil.enumToStringKey(entry.getKey().getEnumKey()) :
                stringKey);

        // "SingleValue" means that the _request_ is expected to provide a single value.
        // The _policy_ may still provide a list; the request value is compared against each of them.

        // For forAnyValue and forAllValue, it's assumed that we're expecting a list of values to compare
        // against a list from the policy.

        boolean matchResult = false;
        // Any qualifier not listed here leaves the result false.
        switch (entry.getQualifier()) {
            // forAllValues boils down to a logical "and" over all values in the request that, for each value,
            // compares that value against the policy's values in a logical "or" fashion.
            case FOR_ALL_VALUES:
                // When the context value is missing, FOR_ALL_VALUES iterates over nothing and
                // stays true. For example, a null value gives true, and the list ["a","b"] needs
                // both "a" and "b" to match some policy value.
                matchResult = true;
                for (Object v : ensureIterable(value)) {
                    boolean valueMatches =
                            matchAnyValueFromPolicy(matcher, conditionType, v, entry.getValueList(), context,
                                    version);
                    matchResult &= valueMatches;
                }
                break;
            // forAnyValue boils down to a logical "or" over all values in the request that, for each value,
            // compares that value against the policy's values in a logical "or" fashion.
            case FOR_ANY_VALUE:
                // When the context value is missing, FOR_ANY_VALUE stays false. A non-iterable
                // value is treated as a one-element list.
                matchResult = false;
                for (Object v : ensureIterable(value)) {
                    boolean valueMatches =
                            matchAnyValueFromPolicy(matcher, conditionType, v, entry.getValueList(), context,
                                    version);
                    matchResult |= valueMatches;
                }
                break;
            // singleValue compares the request value against the list of values from the policy.
            // Multiple request values are rejected unless the condition type is NULL.
            case SINGLE_VALUE:
                // A NULL condition may receive a list because it tests presence, not individual
                // values. Any other type rejects a list with a type mismatch instead of matching
                // element-wise.
                if (conditionType != Balsa.ConditionType.NULL) {
                    ensureNotIterable(value);
                }
                matchResult = matchAnyValueFromPolicy(matcher, conditionType, value, entry.getValueList(), context, version);
                break;
        }
        return matchResult;
    }

    /**
     * Returns true when the value matches at least one policy value. For Not condition types the
     * result is inverted, so matching none of them counts as success.
     */
    private static boolean matchAnyValueFromPolicy(ConditionMatcher matcher,
                                                   Balsa.ConditionType conditionType,
                                                   Object value,
                                                   List<Balsa.ConditionValue> conditionValues,
                                                   Map<String, Object> context,
                                                   Balsa.Version version)
            throws AuthorizationException {
        // An absent value satisfies IfExists conditions.
        if (value == null && com.amazon.balsa.Balsa.ifExistsConditions.contains(conditionType)) {
            // This return runs before the Not inversion, so a missing value satisfies an IfExists
            // condition even if that type is also a Not type.
            return true;
        }

        boolean valueMatches = false;
        for (Balsa.ConditionValue conditionValue : conditionValues) {
            // Matching stops at the first policy value that matches. With an empty list of values,
            // nothing matches, which a Not type inverts to true.
            if (matcher.matches(conditionType, value, conditionValue, context, null, version)) {
                valueMatches = true;
                break;
            }
        }
        if (com.amazon.balsa.Balsa.notConditions.contains(conditionType)) {
            return !valueMatches;
        }
        return valueMatches;
    }

    private static Iterable<Object> ensureIterable(Object v) {
        if (v == null) {
            // Null becomes an empty list, which decides the FOR_ALL_VALUES and FOR_ANY_VALUE
            // defaults above.
            return Collections.emptyList();
        }
        if (Iterable.class.isInstance(v)) {
            // Any Iterable is used as it is. Any other single value is wrapped as a one-element
            // list.
            return (Iterable<Object>) v;
        }
        return Collections.singletonList(v);
    }

    private static void ensureNotIterable(Object v) throws MismatchedTypesException {
        // Null passes this check, because it is not Iterable.
        if (Iterable.class.isInstance(v)) {
            throw new MismatchedTypesException("Multiple values for key in single-value condition");
        }
    }

    private static boolean callSelectorMatcher(Balsa.Selector block,
                                               final Policy policy,
                                               final EvaluationRequest evalRequest,
                                               final SelectorMatcher.Block subject)
            throws AuthorizationException {

        try {
            return SelectorMatcher.matchSelector(block, policy, evalRequest, subject);
        } catch (MissingValueException mve) {
            throw mve;
        } catch (InvalidDateException | InvalidNumberException | InvalidBinaryException | InvalidIPException
                | InvalidBooleanException e) {
            throw new MismatchedTypesException("Type mismatch in selectors", e);
        } catch (BalsaException e) {
            throw new AuthorizationException(e);
        }
    }

    private static Principal getLegacyPrincipal(EvaluationRequest evalRequest) {
        // The provider and id are read from the principal context and may be null when they are
        // absent.
        String providerName = (String)evalRequest.getPrincipalContext().get(
                AWS_PRINCIPAL_PROVIDER_CONTEXT_FIELD);
        String id = (String) evalRequest.getPrincipalContext().get(
                AWS_PRINCIPAL_ID_CONTEXT_FIELD
        );
        Set<String> groups = getLegacyGroups(evalRequest);

        return new Principal(providerName, id, groups);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> getLegacyGroups(EvaluationRequest evalRequest) {

        Object groups = evalRequest.getPrincipalContext().get(
                AWS_PRINCIPAL_GROUPS_FIELD
        );

        // A set of groups is returned as it is, without copying; any other iterable is copied
        // into a set. Any non-iterable value, including null, becomes an empty set.
        if (groups instanceof Set) {
            return (Set<String>) groups;
        }
        else if (groups instanceof Iterable) {
            Set<String> copy = new LinkedHashSet<>();
            for (Object group : (Iterable<?>) groups) {
                copy.add((String) group);
            }
            return copy;
        }
        else {
            return Collections.emptySet();
        }

    }

    private static String getLegacyAction(EvaluationRequest evalRequest) {
        return (String) evalRequest.getActionContext().get(
                AWS_ACTION_CONTEXT_FIELD
        );
    }

    private static String getLegacyResource(EvaluationRequest evalRequest) {
        return (String) evalRequest.getResourceContext().get(
                AWS_RESOURCE_ARN_CONTEXT_FIELD
        );
    }
}
