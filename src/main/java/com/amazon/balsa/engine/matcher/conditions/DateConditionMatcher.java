/*
 * Decides date conditions by converting the context value and the policy string to Instants
 * through DateUtils and comparing them with the operator the condition type selects. A null
 * context returns false. A value that does not convert throws MismatchedTypesException naming the
 * side that failed, with the context checked before the policy. Each NOT and IF_EXISTS form shares
 * the test of its base type.
 */
package com.amazon.balsa.engine.matcher.conditions;

import balsa.internal.joda.time.Instant;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.matcher.ConditionMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.error.InvalidDateException;
import com.amazon.balsa.error.MismatchedTypesException;
import com.amazon.balsa.error.WrongConditionMatcherException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.DateUtils;

import java.util.Map;

public class DateConditionMatcher implements ConditionMatcher {
    @Override
    public boolean matches(final Balsa.ConditionType conditionType, final Object contextValue,
                           final Balsa.ConditionValue policyValue, final Map<String, Object> resolvedKeyValues,
                           final EvaluationRequest evaluationRequest, final Balsa.Version version)
            throws AuthorizationException {
        boolean ret = false;

        if (contextValue == null) {
            return false;
        }

        Instant contextDate;
        try {
            // The context is converted first, so when both sides are bad the error names the
            // context.
            contextDate = DateUtils.convertDate(contextValue).toInstant();
        } catch (InvalidDateException e) {
            throw new MismatchedTypesException("Non-date supplied for date condition from context", e);
        }
        
        Instant policyDate;
        try {
            policyDate = DateUtils.convertDate(policyValue.getString()).toInstant();
        } catch (InvalidDateException e) {
            throw new MismatchedTypesException("Non-date supplied for date condition from policy", e);
        }

        switch (conditionType) {
            case DATE_EQUALS:
            case DATE_EQUALS_IF_EXISTS:
            case DATE_NOT_EQUALS:
            case DATE_NOT_EQUALS_IF_EXISTS:
                ret = contextDate != null && contextDate.equals(policyDate);
                break;
            case DATE_GREATER_THAN:
            case DATE_GREATER_THAN_IF_EXISTS:
                // Strictly after: an equal instant gives false here.
                ret = contextDate != null && contextDate.isAfter(policyDate);
                break;
            case DATE_GREATER_THAN_EQUALS:
            case DATE_GREATER_THAN_EQUALS_IF_EXISTS:
                // Greater-or-equal is written as not-before, so equal instants pass: for the same
                // moment on both sides isBefore is false and the result is true.
                ret = contextDate != null && !contextDate.isBefore(policyDate);
                break;
            case DATE_LESS_THAN:
            case DATE_LESS_THAN_IF_EXISTS:
                // Strictly before: an equal instant gives false, as with the greater-than case.
                ret = contextDate != null && contextDate.isBefore(policyDate);
                break;
            case DATE_LESS_THAN_EQUALS:
            case DATE_LESS_THAN_EQUALS_IF_EXISTS:
                // Less-or-equal is the mirror case, written as not-after, so an equal instant also
                // passes.
                ret = contextDate != null && !contextDate.isAfter(policyDate);
                break;
            default:
                throw WrongConditionMatcherException.forClassAndType(DateConditionMatcher.class, conditionType);
        }

        return ret;
    }
}
