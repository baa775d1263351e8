/*
 * Builds a copy of a policy block in which parameter references are bound to caller-supplied
 * values or to declared defaults. A policy whose version lacks variable support is rejected.
 * Otherwise one of two paths runs. Policies without selector syntax take the legacy path, which
 * rewrites single-valued action, resource and condition fields into lists of strings. Policies
 * with selectors have the clauses of every selector tree rewritten. The protected overrides at the
 * end decide what a parameter with defaults, one without defaults, and a plain value turn into for
 * each path.
 */
package com.amazon.balsa.cloner;

import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.parameter.BaseParameterProcessor;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.proto.Balsa.ConditionValue;
import com.amazon.balsa.proto.Balsa.ConditionValue.ConditionValueType;
import com.amazon.balsa.proto.Balsa.ResourceValue.ResourceType;
import com.amazon.balsa.proto.Balsa.Selector;
import com.amazon.balsa.proto.Balsa.SelectorClause;
import com.amazon.balsa.proto.Balsa.StatementBlock;
import com.amazon.balsa.util.VersionBasedFunctionDetectionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The two type arguments of the base class are the result types of the two paths: a rewritten
 * SelectorClause for selector policies and a list of strings for legacy policies.
 */
class PolicyParameterCloner extends BaseParameterProcessor<SelectorClause, List<String>>{

    /**
     * Returns a new PolicyBlock and leaves the input message untouched, because protobuf messages
     * are immutable and every change goes through a builder; throws InvalidPolicyException when
     * the version gate fails or a required parameter has no value.
     */
    Balsa.PolicyBlock cloneAndBindParameters(Balsa.PolicyBlock policy, Map<String, List<String>> providedParams) throws InvalidPolicyException {
        // Collects the rewritten statements in input order so the statement list can be swapped
        // out in one step at the end.
        List<StatementBlock> statementsToReplace = new ArrayList<>();

        // The version gate runs before any rewriting, so an unsupported policy fails without
        // partial work.
        if (!VersionBasedFunctionDetectionHelper.areVariablesSupported(policy)) {
            throw new InvalidPolicyException("Unsupported policy version for parameters!");
        } else if (!VersionBasedFunctionDetectionHelper.areSelectorsSupported(policy)) { // legacy parameter replacement for policies without selector syntax
            for (Balsa.StatementBlock currentStatement : policy.getStatementList()) {
                // Starting from a builder of the current statement keeps every field that the
                // steps below leave alone.
                Balsa.StatementBlock.Builder statementBuilder = currentStatement.toBuilder();

                // Only an action block with exactly one action is examined, so a block with two
                // actions is copied unchanged even if one of them looks like a parameter; one
                // parameter may expand into several actions, for example a provided list of
                // ["a","b"] yields a two-action block.
                if (currentStatement.hasActionBlock() && currentStatement.getActionBlock().getActionCount() == 1) {
                    String action = currentStatement.getActionBlock().getAction(0);
                    if (isPossiblyAParameter(action)) {
                        List<String> actionParamReplacement = updateParameterReferenceForLegacy(
                                providedParams, action);
                        // The new block is built from scratch, so it holds only the replacement
                        // actions and no other field of the original action block.
                        Balsa.ActionBlock.Builder actionBlockBuilder = Balsa.ActionBlock.newBuilder();
                        for (String actionStringReplacement : actionParamReplacement) {
                            actionBlockBuilder.addAction(actionStringReplacement);
                        }
                        statementBuilder.clearActionBlock().setActionBlock(actionBlockBuilder.build());
                    }
                }

                if (currentStatement.hasResourceBlock() && currentStatement.getResourceBlock().getResourceCount() == 1) {
                    String resource = currentStatement.getResourceBlock().getResource(0).getString();
                    if (isPossiblyAParameter(resource)) {
                        // The original resource type is reapplied to every expanded value, so one
                        // parameter of some type becomes several resources of that same type.
                        ResourceType resourceType = currentStatement.getResourceBlock().getResource(0).getType();
                        List<String> resourceParamReplacement = updateParameterReferenceForLegacy(
                                providedParams, resource);
                        Balsa.ResourceBlock.Builder resourceBlockBuilder = Balsa.ResourceBlock.newBuilder();
                        for (String resourceStringReplacement : resourceParamReplacement) {
                            // Resource values are stored as typed ResourceValue messages, not as
                            // plain strings, so each replacement string is wrapped together with
                            // the saved type.
                            resourceBlockBuilder.addResource(Balsa.ResourceValue.newBuilder().setString(resourceStringReplacement).setType(resourceType));
                        }
                        statementBuilder.clearResourceBlock().setResourceBlock(resourceBlockBuilder.build());
                    }
                }

                // Every entry is re-added in its original order. Only an entry with exactly one
                // value whose string looks like a parameter is expanded, and all other entries are
                // copied unchanged.
                if (currentStatement.hasConditionBlock()) {
                    Balsa.ConditionBlock.Builder conditionBlockBuilder = Balsa.ConditionBlock.newBuilder();

                    for (Balsa.ConditionEntry currentEntry : currentStatement.getConditionBlock().getEntryList()) {
                        List<ConditionValue> conditionValues = currentEntry.getValueList();
                        if (conditionValues.size() == 1 && isPossiblyAParameter(conditionValues.get(0).getString())) {
                            Balsa.ConditionEntry.Builder conditionEntryBuilder = currentEntry.toBuilder();
                            // The single parameter value is cleared before the replacements are
                            // appended; without this the parameter text would remain next to its
                            // bound values.
                            conditionEntryBuilder.clearValue();
                            // As with resources, the type of the single original value is copied
                            // onto each replacement value.
                            ConditionValueType conditionValueType = conditionValues.get(0).getType();

                            for (String conditionValueParameterReplacement : updateParameterReferenceForLegacy(
                                    providedParams, conditionValues.get(0).getString())) {
                                conditionEntryBuilder.addValue(ConditionValue.newBuilder().setType(conditionValueType)
                                        .setString(conditionValueParameterReplacement).build());
                            }
                            conditionBlockBuilder.addEntry(conditionEntryBuilder.build());
                        } else {
                            conditionBlockBuilder.addEntry(currentEntry);
                        }
                    }

                    statementBuilder.clearConditionBlock().setConditionBlock(conditionBlockBuilder.build());
                }

                statementsToReplace.add(statementBuilder.build());
            }
            // Clearing and then re-adding keeps the statement count and order identical to the
            // input.
            return policy.toBuilder().clearStatement().addAllStatement(statementsToReplace).build();
        }

        // Selector path: each of the four selector blocks is rewritten only when it is present,
        // and its other fields are kept through its own builder.
        for (Balsa.StatementBlock currentBlock : policy.getStatementList()) {
            Balsa.StatementBlock.Builder statementBlockBuilder = currentBlock.toBuilder();
            if (currentBlock.hasPrincipalSelectorBlock()) {
                Balsa.PrincipalSelectorBlock.Builder principalSelectorBlockBuilder = currentBlock.getPrincipalSelectorBlock().toBuilder();
                Selector clonedSelector = updateParameterReference(providedParams, currentBlock.getPrincipalSelectorBlock().getSelector());
                statementBlockBuilder.clearPrincipalSelectorBlock().setPrincipalSelectorBlock(principalSelectorBlockBuilder.setSelector(clonedSelector));
            }
            if (currentBlock.hasActionSelectorBlock()) {
                Balsa.ActionSelectorBlock.Builder actionSelectorBlockBuilder = currentBlock.getActionSelectorBlock().toBuilder();
                Selector clonedSelector = updateParameterReference(providedParams, currentBlock.getActionSelectorBlock().getSelector());
                statementBlockBuilder.clearActionSelectorBlock().setActionSelectorBlock(actionSelectorBlockBuilder.setSelector(clonedSelector));
            }
            if (currentBlock.hasResourceSelectorBlock()) {
                Balsa.ResourceSelectorBlock.Builder resourceSelectorBlockBuilder = currentBlock.getResourceSelectorBlock().toBuilder();
                Selector clonedSelector = updateParameterReference(providedParams, currentBlock.getResourceSelectorBlock().getSelector());
                statementBlockBuilder.clearResourceSelectorBlock().setResourceSelectorBlock(resourceSelectorBlockBuilder.setSelector(clonedSelector));
            }
            if (currentBlock.hasRequestSelectorBlock()) {
                Balsa.RequestSelectorBlock.Builder requestSelectorBlockBuilder = currentBlock.getRequestSelectorBlock().toBuilder();
                Selector clonedSelector = updateParameterReference(providedParams, currentBlock.getRequestSelectorBlock().getSelector());
                statementBlockBuilder.clearRequestSelectorBlock().setRequestSelectorBlock(requestSelectorBlockBuilder.setSelector(clonedSelector));
            }
            statementsToReplace.add(statementBlockBuilder.build());
        }
        return policy.toBuilder().clearStatement().addAllStatement(statementsToReplace).build();
    }

    /**
     * Walks the selector tree depth first: a TERMINAL selector holds clauses to rewrite, and any
     * other type holds subselectors, which are rewritten recursively; clause and subselector order
     * are both preserved.
     */
    private Selector updateParameterReference(Map<String, List<String>> providedParams, Selector oldSelector) throws InvalidPolicyException {
        switch (oldSelector.getType()) {
            case TERMINAL:
                List<Balsa.SelectorClause> updatedClauses = new ArrayList<>();
                for (Balsa.SelectorClause currentSelectorClause : oldSelector.getClausesList()) {
                    // Only the first value of a clause is tested as a possible parameter; a clause
                    // with no values makes this protobuf getter throw IndexOutOfBoundsException.
                    String principalParameterReplacement = currentSelectorClause.getValues(0);
                    SelectorClause updatedSelectorClause = updateParameterReference(providedParams,
                            principalParameterReplacement, currentSelectorClause);
                    updatedClauses.add(updatedSelectorClause);
                }
                return oldSelector.toBuilder().clearClauses().addAllClauses(updatedClauses).build();
            default:
                List<Balsa.Selector> updatedSubselectors = new ArrayList<>();
                for (Balsa.Selector currentSubselector : oldSelector.getSubselectorsList()) {
                    Selector clonedSubselector = updateParameterReference(providedParams, currentSubselector);
                    updatedSubselectors.add(clonedSubselector);
                }
                return oldSelector.toBuilder().clearSubselectors().addAllSubselectors(updatedSubselectors).build();
        }
    }

    private SelectorClause updateParameterReference(Map<String, List<String>> providedParams,
            String principalParameterReplacement, SelectorClause currentSelectorClause) throws InvalidPolicyException {
        // The map and the clause are passed in this order, and the selector hooks below read them
        // back as additionalMetaData[0] and [1], so the two sides must agree on that order.
        return processSingleValue(principalParameterReplacement, providedParams, currentSelectorClause);
    }

    private List<String> updateParameterReferenceForLegacy(Map<String, List<String>> providedParams,
            String parameterArtifact) throws InvalidPolicyException {
        // Legacy counterpart of the selector method: the result is the list of strings that
        // replaces the original single value.
        return processSingleValueForLegacyCloner(parameterArtifact, providedParams);
    }

    @Override
    protected List<String> processParameterWithDefaultValuesForLegacy(String parameterName,
            List<String> defaultValues, Map<String, List<String>> providedParams) throws InvalidPolicyException {
        // containsKey is used rather than a null check on get, so a name mapped to an empty list
        // binds to that empty list instead of falling back to the defaults.
        return providedParams.containsKey(parameterName) ? providedParams.get(parameterName) : defaultValues;
    }

    @Override
    protected List<String> processParameterWithNoDefaultValuesForLegacy(String parameterName,
        Map<String, List<String>> providedParams) throws InvalidPolicyException {
        if (providedParams.containsKey(parameterName)) {
            return providedParams.get(parameterName);
        } else {
            // A parameter with no default must be supplied; its absence aborts the whole rewrite
            // with InvalidPolicyException.
            throw new InvalidPolicyException("Expected parameter value not provided " + parameterName);
        }
    }

    @Override
    protected SelectorClause processParameterWithDefaultValues(String parameterName, List<String> defaultValues, Object... additionalMetaData) throws InvalidPolicyException {
        // Unchecked casts: if the metadata were passed in a different order, these lines would
        // throw ClassCastException.
        Map<String, List<String>> providedParams = (Map<String, List<String>>) additionalMetaData[0];
        SelectorClause origSelectorClause = (SelectorClause) additionalMetaData[1];
        // Replaces every value of the clause and keeps its other fields; for example values
        // ["${p}"] with provided {p: ["a","b"]} become ["a","b"], and without p in the map they
        // become the declared defaults.
        return providedParams.containsKey(parameterName) ? origSelectorClause.toBuilder().clearValues().addAllValues(providedParams.get(parameterName)).build() : origSelectorClause.toBuilder().clearValues().addAllValues(defaultValues).build();

    }

    @Override
    protected SelectorClause processParameterWithNoDefaultValues(String parameterName, Object... additionalMetaData) throws InvalidPolicyException {
        Map<String, List<String>> providedParams = (Map<String, List<String>>) additionalMetaData[0];
        SelectorClause origSelectorClause = (SelectorClause) additionalMetaData[1];
        if (providedParams.containsKey(parameterName)) {
            // Same replacement as the default case, but a missing name is an error instead of a
            // fallback.
            return origSelectorClause.toBuilder().clearValues().addAllValues(providedParams.get(parameterName)).build();
        } else {
            throw new InvalidPolicyException("Expected parameter value not provided " + parameterName);
        }
    }

    @Override
    protected SelectorClause constructReturnValueForNonParameter(String parameterName, Object... additionalMetaData) {
        // A value that is not a parameter leaves the clause exactly as it was; the map at index 0
        // is not needed here.
        SelectorClause origSelectorClause = (SelectorClause) additionalMetaData[1];
        return origSelectorClause;
    }

    @Override
    protected List<String> constructReturnValueForNonParameterForLegacy(String parameterName,
            Object... additionalMetaData) {
        // Wraps the unchanged string in a one-element fixed-size list so the legacy caller writes
        // it back as the only value.
        return Arrays.asList(parameterName);
    }

}
