/*
 * Matches request attributes against boolean policy values, converting both sides with the
 * provider's single-argument convertValue. The equals method passes EQUALS_OPERATOR to
 * OperatorHelper.commonEvaluator, which converts policy values and calls processValue with
 * attribute values.
 */
package com.amazon.balsa.engine.matcher.operators;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.error.InvalidBooleanException;
import com.amazon.balsa.error.MissingValueException;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class BooleanOperators {

    private BooleanOperators() {
    }

    private static BooleanEvalDataProvider EQUALS_OPERATOR = new BooleanEvalDataProvider() {
        @Override
        public Boolean processValue(Object attributeValue, Boolean expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidBooleanException {
            // expectedValue comes from convertValue, which returns a non-null Boolean for every
            // value it accepts, so equals is called on it rather than on the converted attribute.
            return expectedValue.equals(convertValue(attributeValue));
        }
    };

    /**
     * Bool - check whether attribute match the expected boolean values
     */
    public static boolean equals(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidBooleanException, MissingValueException {
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                EQUALS_OPERATOR);
    }

    private static abstract class BooleanEvalDataProvider
            extends OperatorHelper.EvaluationDataProvider<Boolean, InvalidBooleanException, InvalidBooleanException> {

        @Override
        public InvalidBooleanException getExceptionInstance(String message) {
            return new InvalidBooleanException(message);
        }

        @Override
        public Boolean convertValue(Object value, Policy policy) throws InvalidBooleanException {
            // The policy argument is ignored, so policy values and request values follow identical
            // parsing rules.
            return convertValue(value);
        }

        /**
         * Strings go through Boolean.parseBoolean, so only "true" in any letter case gives TRUE;
         * "yes", "1" or "" give FALSE rather than an error. Any other type, such as an Integer 1,
         * throws InvalidBooleanException.
         */
        protected Boolean convertValue(Object value) throws InvalidBooleanException {
            if (value instanceof Boolean) {
                return (Boolean) value;
            } else if (value instanceof String) {
                return Boolean.parseBoolean((String) value);
            } else {
                throw new InvalidBooleanException(value.toString() + " could not be parsed as a boolean");
            }
        }
    }
}
