/*
 * Decides IP address conditions by parsing the text of the context value as an endpoint address
 * and the policy string as a range, then testing whether the range contains the address. Parse
 * failures surface as MismatchedTypesException wrapping the InvalidIPException.
 */
package com.amazon.balsa.engine.matcher.conditions;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.matcher.ConditionMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.error.InvalidIPException;
import com.amazon.balsa.error.MismatchedTypesException;
import com.amazon.balsa.error.WrongConditionMatcherException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.IPAddress;
import com.amazon.balsa.util.IPRange;

import java.util.Map;

public class IPConditionMatcher implements ConditionMatcher {
    @Override
    public boolean matches(final Balsa.ConditionType conditionType, final Object contextValue,
                           final Balsa.ConditionValue policyValue, final Map<String, Object> resolvedKeyValues,
                           final EvaluationRequest evaluationRequest, final Balsa.Version version)
            throws AuthorizationException {
        if (contextValue == null) {
            return false;
        }

        try {
            boolean result;

            // The IP_ADDRESS and NOT_IP_ADDRESS groups run identical containment tests, so both
            // return true when the address lies in the range.
            switch (conditionType) {
                case IP_ADDRESS:
                case IP_ADDRESS_IF_EXISTS: {
                    // Parsing happens on each call, so a malformed policy range fails only when a
                    // non-null context reaches it.
                    final IPAddress clientAddr = IPAddress.parseEndpointAddress(contextValue.toString());
                    result = IPRange.parse(policyValue.getString()).contains(clientAddr);
                    break;
                }

                case NOT_IP_ADDRESS:
                case NOT_IP_ADDRESS_IF_EXISTS: {
                    final IPAddress clientAddr = IPAddress.parseEndpointAddress(contextValue.toString());
                    result = IPRange.parse(policyValue.getString()).contains(clientAddr);
                    break;
                }

                default:
                    // getClass() puts the runtime class of this matcher in the error.
                    throw WrongConditionMatcherException.forClassAndType(getClass(), conditionType);
            }

            return result;
        } catch (InvalidIPException e) {
            throw new MismatchedTypesException("Invalid operand to IP address match", e);
        }
    }
}
