/*
 * Decides Bool conditions by turning the policy string and the context value into Boolean values
 * and comparing them. A null context returns false, and a context that is neither a String nor a
 * Boolean throws MismatchedTypesException.
 */
package com.amazon.balsa.engine.matcher.conditions;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.matcher.ConditionMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.error.MismatchedTypesException;
import com.amazon.balsa.error.WrongConditionMatcherException;
import com.amazon.balsa.proto.Balsa;

import java.util.Map;

public class BoolConditionMatcher implements ConditionMatcher {
    @Override
    public boolean matches(final Balsa.ConditionType conditionType, final Object contextValue,
                           final Balsa.ConditionValue policyValue, final Map<String, Object> resolvedKeyValues,
                           final EvaluationRequest evaluationRequest, final Balsa.Version version)
            throws AuthorizationException {
        boolean ret = false;

        if (contextValue == null) {
            return false;
        }

        // The policy side goes through Boolean.parseBoolean, so only "true" in any case counts as
        // true, and text such as "yes" is false rather than an error.
        Boolean policyBool = booleanFromObject(policyValue.getString());
        Boolean contextBool = booleanFromObject(contextValue);

        switch (conditionType) {
            case BOOL:
            case BOOL_IF_EXISTS:
                // compareTo returns 0 only when both Booleans hold the same value, so policy
                // "TRUE" and context Boolean true match.
                ret = contextValue != null && policyBool.compareTo(contextBool) == 0;
                break;
            default:
                throw WrongConditionMatcherException.forClassAndType(BoolConditionMatcher.class, conditionType);
        }

        return ret;
    }

    /**
     * Converts a String or Boolean to a Boolean and returns null for null; strings never fail and
     * are false unless they read "true", ignoring case.
     */
    private static Boolean booleanFromObject(Object obj)
            throws MismatchedTypesException {
        if (obj == null) {
            return null;
        }
        if (obj instanceof String) {
            return Boolean.parseBoolean((String)obj);
        } else if (obj instanceof Boolean) {
            return (Boolean) obj;
        } else {
            throw new MismatchedTypesException("Type could not be converted into Boolean");
        }
    }
}
