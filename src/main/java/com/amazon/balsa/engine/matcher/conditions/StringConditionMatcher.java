/*
 * Decides string conditions in three groups: exact, case-insensitive and pattern. matches picks
 * the group from the condition type and gives false for a null context. Each helper builds a
 * StringConditionValue from the policy string, with variable support only for V_2012_10_17. The
 * exact and case-insensitive helpers resolve the policy to a single string and compare it with the
 * context's toString, while the pattern helper hands the whole comparison to
 * StringConditionValue.matches. The NOT and IF_EXISTS forms return the same result as their base
 * type here.
 */
package com.amazon.balsa.engine.matcher.conditions;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.matcher.ConditionMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.error.WrongConditionMatcherException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.StringConditionValue;

import java.util.Locale;
import java.util.Map;

/**
 * Implementation of ConditionMatchers for String conditions
 */
public class StringConditionMatcher implements ConditionMatcher {

    /**
     * Matches the context value against the policy value for the String condition types
     */
    @Override
    public boolean matches(final Balsa.ConditionType conditionType, final Object contextValue,
                           final Balsa.ConditionValue policyValue, final Map<String, Object> resolvedKeyValues,
                           final EvaluationRequest evaluationRequest, final Balsa.Version version)
            throws AuthorizationException {
        // No null check runs first; each branch tests contextValue itself, and the default branch
        // throws, so the initial true is never returned.
        boolean ret = true;

        switch (conditionType) {
            case STRING_EQUALS:
            case STRING_EQUALS_IF_EXISTS:
            case STRING_NOT_EQUALS:
            case STRING_NOT_EQUALS_IF_EXISTS:
                ret = contextValue != null && exactMatch(contextValue, policyValue, resolvedKeyValues, evaluationRequest, version);
                break;
            case STRING_EQUALS_IGNORE_CASE:
            case STRING_EQUALS_IGNORE_CASE_IF_EXISTS:
            case STRING_NOT_EQUALS_IGNORE_CASE:
            case STRING_NOT_EQUALS_IGNORE_CASE_IF_EXISTS:
                ret = contextValue != null && caseInsensitiveMatch(contextValue, policyValue, resolvedKeyValues, evaluationRequest, version);
                break;
            case STRING_LIKE:
            case STRING_LIKE_IF_EXISTS:
            case STRING_NOT_LIKE:
            case STRING_NOT_LIKE_IF_EXISTS:
                ret = contextValue != null && approxMatch(contextValue, policyValue, resolvedKeyValues, evaluationRequest, version);
                break;
            default:
                // Unlike the other matchers, this error carries no class or condition type.
                throw new WrongConditionMatcherException();
        }

        return ret;
    }

    /**
     * Passes the context object itself, not its text, to StringConditionValue.matches, which
     * applies the pattern and any variables using the resolved keys and the request.
     */
    private boolean approxMatch(final Object contextValue, final Balsa.ConditionValue policyValue,
                                final Map<String, Object> resolvedKeyValues, final EvaluationRequest evaluationRequest,
                                final Balsa.Version version) throws AuthorizationException {
        // As in the ARN matcher, only V_2012_10_17 turns on variable resolution; any other version
        // or null uses the policy text as plain.
        final boolean isVariableMatchingEnabled = Balsa.Version.V_2012_10_17.equals(version);

        StringConditionValue conditionVal = ConditionUtil.getConditionValue(policyValue.getString(), isVariableMatchingEnabled);

        return conditionVal.matches(contextValue, resolvedKeyValues, evaluationRequest, true, isVariableMatchingEnabled, false);
    }

    private boolean exactMatch(final Object contextValue, final Balsa.ConditionValue policyValue,
                               final Map<String, Object> resolvedKeyValues, final EvaluationRequest evaluationRequest,
                               final Balsa.Version version) throws AuthorizationException {
        final boolean isVariableMatchingEnabled = Balsa.Version.V_2012_10_17.equals(version);

        StringConditionValue conditionVal = ConditionUtil.getConditionValue(policyValue.getString(), isVariableMatchingEnabled);

        // The policy value is resolved to one string here, with variables filled from the resolved
        // keys and the request when enabled. A null result never matches, and the context is
        // compared by its toString, so an Integer 5 matches the policy text "5".
        String globString = conditionVal.getGlobString(isVariableMatchingEnabled, resolvedKeyValues, evaluationRequest);
        return globString != null && globString.equals(contextValue.toString());
    }

    private boolean caseInsensitiveMatch(final Object contextValue, final Balsa.ConditionValue policyValue,
                                         final Map<String, Object> resolvedKeyValues, final EvaluationRequest evaluationRequest,
                                         final Balsa.Version version) throws AuthorizationException {
        // The setup is the same as in exactMatch; only the final comparison differs.
        final boolean isVariableMatchingEnabled = Balsa.Version.V_2012_10_17.equals(version);

        StringConditionValue conditionVal = ConditionUtil.getConditionValue(policyValue.getString(), isVariableMatchingEnabled);

        // As in exactMatch, a null resolved string means no match.
        String globString = conditionVal.getGlobString(isVariableMatchingEnabled, resolvedKeyValues, evaluationRequest);
        // toLowerCase uses the root locale, so case folding is the same whatever the default locale.
        return globString != null && globString.toLowerCase(Locale.ROOT).equals(contextValue.toString().toLowerCase(Locale.ROOT));
    }
}
