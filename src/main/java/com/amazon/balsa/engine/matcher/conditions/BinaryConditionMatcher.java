/*
 * Decides binary equality conditions by converting the policy's bytes and the context value into
 * Base64ByteString operands and comparing them with equals. The policy operand is converted first,
 * so when both are invalid the reported error is the policy one. Either failure becomes a
 * MismatchedTypesException with the original as its cause.
 */
package com.amazon.balsa.engine.matcher.conditions;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.matcher.ConditionMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.error.InvalidBinaryException;
import com.amazon.balsa.error.MismatchedTypesException;
import com.amazon.balsa.error.WrongConditionMatcherException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.Base64ByteString;

import java.util.Map;

public class BinaryConditionMatcher implements ConditionMatcher {
    @Override
    public boolean matches(final Balsa.ConditionType conditionType, final Object contextValue,
                           final Balsa.ConditionValue policyValue, final Map<String, Object> resolvedKeyValues,
                           final EvaluationRequest evaluationRequest, final Balsa.Version version)
            throws AuthorizationException {
        boolean ret = false;

        // A null context returns false before any conversion, so it never raises a type error.
        if (contextValue == null) {
            return false;
        }

        Base64ByteString policyOperand;
        try {
            policyOperand = Base64ByteString.fromObject(policyValue.getBytes());
        } catch (InvalidBinaryException e) {
            throw new MismatchedTypesException("Invalid operand for binary condition from policy", e);
        }

        Base64ByteString contextOperand;
        try {
            contextOperand = Base64ByteString.fromObject(contextValue);
        } catch (InvalidBinaryException e) {
            throw new MismatchedTypesException("Invalid operand for binary condition from context", e);
        }

        // All four types run the same equality test, so the NOT and IF_EXISTS forms return the
        // same value as BINARY_EQUALS for a given pair.
        switch (conditionType) {
            case BINARY_EQUALS:
            case BINARY_NOT_EQUALS:
            case BINARY_EQUALS_IF_EXISTS:
            case BINARY_NOT_EQUALS_IF_EXISTS:
                ret = contextOperand != null && contextOperand.equals(policyOperand);
                break;
            default:
                throw WrongConditionMatcherException.forClassAndType(BinaryConditionMatcher.class, conditionType);
        }

        return ret;
    }
}
