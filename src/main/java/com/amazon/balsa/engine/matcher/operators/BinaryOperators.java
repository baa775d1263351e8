/*
 * Implements binary equality conditions by converting policy strings and request attribute values
 * into Base64ByteString and comparing them with equals. Both public methods hand a provider to
 * OperatorHelper.commonEvaluator, which converts policy values through convertValue and calls
 * processValue with an attribute value and one converted expected value. Equality and inequality
 * differ only in the provider they pass, and the inequality provider negates each pair's
 * comparison rather than the overall result.
 */
package com.amazon.balsa.engine.matcher.operators;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.error.InvalidBinaryException;
import com.amazon.balsa.error.MissingValueException;
import com.amazon.balsa.util.Base64ByteString;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class BinaryOperators {

    private BinaryOperators() {
    }

    // Data providers for the operator evaluation
    private static BinaryEvalDataProvider EQUALS_OPERATOR = new BinaryEvalDataProvider() {
        // Request values go through the same fromObject conversion as policy values, so both sides
        // are compared in one form. A value that fromObject rejects raises InvalidBinaryException
        // here.
        @Override
        public Boolean processValue(Object attributeValue, Base64ByteString expectedValue,
                                    Map<String, Object> variables, EvaluationRequest requestContext)
                throws InvalidBinaryException {

            // Convert attribute value to a ByteString for compare.
            Base64ByteString attributeBinary = Base64ByteString.fromObject(attributeValue);
            return attributeBinary.equals(expectedValue);
        }
    };

    private static BinaryEvalDataProvider NOT_EQUALS_OPERATOR = new BinaryEvalDataProvider() {
        // The negation is per pair. With expected values A and B, an attribute equal to A still
        // gives true when checked against B. How those pair results combine is decided by
        // commonEvaluator and the modifiers.
        @Override
        public Boolean processValue(Object attributeValue, Base64ByteString expectedValue,
                                    Map<String, Object> variables, EvaluationRequest requestContext)
                throws InvalidBinaryException {

            // Convert attribute value to a ByteString for compare.
            Base64ByteString attributeBinary = Base64ByteString.fromObject(attributeValue);
            return !(attributeBinary.equals(expectedValue));
        }
    };

    /**
     * Exact matching of binary values
     */

    public static boolean equalTo(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidBinaryException, MissingValueException {
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                EQUALS_OPERATOR);
    }

    /**
     * Negated matching of binary values
     */
    public static boolean notEqualTo(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidBinaryException, MissingValueException {
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                NOT_EQUALS_OPERATOR);
    }

    /**
     * Data provider abstract class that allows us to compensate difference between
     * types of data used in the operator matching.
     */
    private static abstract class BinaryEvalDataProvider
            extends OperatorHelper.EvaluationDataProvider<Base64ByteString, InvalidBinaryException, InvalidBinaryException> {

        /**
         * Errors built through this hook share the InvalidBinaryException type that convertValue
         * throws, so callers handle one type for both.
         */
        @Override
        public InvalidBinaryException getExceptionInstance(String message) {
            return new InvalidBinaryException(message);
        }

        @Override
        public Base64ByteString convertValue(Object value, Policy policy) throws InvalidBinaryException {
            return Base64ByteString.fromObject(value);
        }
    }

}
