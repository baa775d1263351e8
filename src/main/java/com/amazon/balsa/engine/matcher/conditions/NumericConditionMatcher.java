/*
 * Decides numeric conditions by converting the context value and the policy string to BigDecimal
 * through NumericUtils and comparing them with the operator the condition type selects. A null
 * context returns false, and an operand that does not convert becomes a MismatchedTypesException.
 * Each NOT and IF_EXISTS form shares the comparison of its base type.
 */
package com.amazon.balsa.engine.matcher.conditions;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.matcher.ConditionMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.error.InvalidNumberException;
import com.amazon.balsa.error.MismatchedTypesException;
import com.amazon.balsa.error.WrongConditionMatcherException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.NumericUtils;

import java.math.BigDecimal;
import java.util.Map;

public class NumericConditionMatcher implements ConditionMatcher {
    @Override
    public boolean matches(final Balsa.ConditionType conditionType, final Object contextValue,
                           final Balsa.ConditionValue policyValue, final Map<String, Object> resolvedKeyValues,
                           final EvaluationRequest evaluationRequest, final Balsa.Version version)
            throws AuthorizationException {
        boolean ret = false;

        if (contextValue == null) {
            return false;
        }

        try {
            // The context is converted before the policy, so a bad context is reported even when
            // the policy is bad too.
            BigDecimal contextNumber = NumericUtils.bigDecimalFromObject(contextValue);
            BigDecimal policyNumber = NumericUtils.bigDecimalFromObject(policyValue.getString());

            switch (conditionType) {
                case NUMERIC_EQUALS:
                case NUMERIC_EQUALS_IF_EXISTS:
                case NUMERIC_NOT_EQUALS:
                case NUMERIC_NOT_EQUALS_IF_EXISTS:
                    // compareTo, unlike equals, ignores scale, so 2.0 and 2.00 compare as 0 and
                    // match, where BigDecimal.equals would report them unequal.
                    ret = contextNumber != null && contextNumber.compareTo(policyNumber) == 0;
                    break;
                case NUMERIC_LESS_THAN:
                case NUMERIC_LESS_THAN_IF_EXISTS:
                    // For context 5 and policy 10, compareTo is negative, so LESS_THAN is true and
                    // GREATER_THAN is false.
                    ret = contextNumber != null && contextNumber.compareTo(policyNumber) < 0;
                    break;
                case NUMERIC_LESS_THAN_EQUALS:
                case NUMERIC_LESS_THAN_EQUALS_IF_EXISTS:
                    ret = contextNumber != null && contextNumber.compareTo(policyNumber) <= 0;
                    break;
                case NUMERIC_GREATER_THAN:
                case NUMERIC_GREATER_THAN_IF_EXISTS:
                    // Strictly greater: equal values give compareTo 0 and fail, while the EQUALS
                    // variant just below accepts them.
                    ret = contextNumber != null && contextNumber.compareTo(policyNumber) > 0;
                    break;
                case NUMERIC_GREATER_THAN_EQUALS:
                case NUMERIC_GREATER_THAN_EQUALS_IF_EXISTS:
                    ret = contextNumber != null && contextNumber.compareTo(policyNumber) >= 0;
                    break;
                default:
                    throw WrongConditionMatcherException.forClassAndType(getClass(), conditionType);
            }
        } catch (InvalidNumberException e) {
            // The original parse exception is kept as the cause, so its message stays available.
            throw new MismatchedTypesException("Invalid operand to numeric comparison condition", e);
        }
        return ret;
    }
}
