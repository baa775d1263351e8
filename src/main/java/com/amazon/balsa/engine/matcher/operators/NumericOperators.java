/*
 * Implements numeric comparisons by turning policy values and request attribute values into
 * BigDecimal with NumericUtils.bigDecimalFromObject and comparing them with compareTo. Each public
 * method passes one of five providers to OperatorHelper.commonEvaluator, which converts policy
 * values through convertValue and calls processValue with attribute values. There is no separate
 * not-equal provider. Instead, notEqualTo reuses the equality provider and negates the evaluator's
 * combined result when the attribute has values.
 */
package com.amazon.balsa.engine.matcher.operators;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.error.InvalidNumberException;
import com.amazon.balsa.error.MissingValueException;
import com.amazon.balsa.util.NumericUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NumericOperators {

    private NumericOperators() {
    }

    // Data providers for the operator evaluation
    private static NumericEvalDataProvider GREATER_THAN_OPERATOR = new NumericEvalDataProvider() {
        @Override
        public Boolean processValue(Object attributeValue, BigDecimal expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidNumberException {
            // compareTo is used instead of equals, so scale is ignored: 2.0 and 2.00 compare as 0,
            // although BigDecimal.equals would treat them as different.
            BigDecimal bd = NumericUtils.bigDecimalFromObject(attributeValue);
            return bd.compareTo(expectedValue) > 0;
        }
    };

    private static NumericEvalDataProvider GREATER_THAN_OR_EQUAL_OPERATOR = new NumericEvalDataProvider() {
        @Override
        public Boolean processValue(Object attributeValue, BigDecimal expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidNumberException {
            BigDecimal bd = NumericUtils.bigDecimalFromObject(attributeValue);
            int result = bd.compareTo(expectedValue);
            // This is the same as result >= 0. With attribute 5 and expected 5, compareTo gives 0
            // and the value matches.
            return result > 0 || result == 0;
        }
    };

    private static NumericEvalDataProvider LESS_THAN_OPERATOR = new NumericEvalDataProvider() {
        @Override
        public Boolean processValue(Object attributeValue, BigDecimal expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidNumberException {
            BigDecimal bd = NumericUtils.bigDecimalFromObject(attributeValue);
            // Strict test: attribute 5 against expected 5 gives 0, which is not below zero, so the
            // result is false.
            return bd.compareTo(expectedValue) < 0;
        }
    };

    private static NumericEvalDataProvider LESS_THAN_OR_EQUAL_OPERATOR = new NumericEvalDataProvider() {
        @Override
        public Boolean processValue(Object attributeValue, BigDecimal expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidNumberException {
            BigDecimal bd = NumericUtils.bigDecimalFromObject(attributeValue);

            int result = bd.compareTo(expectedValue);
            // With attribute 4.9 and expected 5, compareTo gives -1, so the value matches. With
            // 5.00 against 5, it gives 0 and also matches.
            return result < 0 || result == 0;
        }
    };

    private static NumericEvalDataProvider EQUALS_OPERATOR = new NumericEvalDataProvider() {
        @Override
        public Boolean processValue(Object attributeValue, BigDecimal expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidNumberException {
            BigDecimal bd = NumericUtils.bigDecimalFromObject(attributeValue);
            // Equality is scale-insensitive, so 1.50 against 1.5 matches.
            return bd.compareTo(expectedValue) == 0;
        }
    };

    /**
     * LargerThan - number is strictly greater than
     */
    public static boolean greaterThan(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidNumberException, MissingValueException {
        // As in each public method here, only the provider differs; value conversion, modifiers
        // and missing attributes are left to commonEvaluator.
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                GREATER_THAN_OPERATOR);
    }

    /**
     * LargerThanOrEqualTo - number is greater or equal than
     */
    public static boolean greaterThanOrEqualTo(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidNumberException, MissingValueException {
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                GREATER_THAN_OR_EQUAL_OPERATOR);
    }

    /**
     * SmallerThan - number is strictly less than
     */
    public static boolean lessThan(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidNumberException, MissingValueException {
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                LESS_THAN_OPERATOR);
    }

    /**
     * SmallerThanOrEqualTo - number is less than or equal
     */
    public static boolean lessThanOrEqualTo(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidNumberException, MissingValueException {
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                LESS_THAN_OR_EQUAL_OPERATOR);
    }

    /**
     * NumericEquals - numbers are equal
     */
    public static boolean equalTo(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidNumberException, MissingValueException {
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                EQUALS_OPERATOR);
    }

    /**
     * NumericNotEquals - numbers are not equal
     */
    public static boolean notEqualTo(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidNumberException, MissingValueException {
        // An absent attribute is left to the shared evaluator, so IfExists keeps its meaning.
        if (attribute == null || !attribute.iterator().hasNext()) {
            return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                    EQUALS_OPERATOR);
        }
        // The aggregate is negated, not each pair. If the evaluator reports a match for attribute
        // 3 against expected values 3 and 4, the result is false even though 3 differs from 4.
        return !OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                EQUALS_OPERATOR);
    }

    /**
     * Data provider abstract class that allows us to compensate difference between
     * types of data used in the operator matching.
     */
    private static abstract class NumericEvalDataProvider
            extends OperatorHelper.EvaluationDataProvider<BigDecimal, InvalidNumberException, InvalidNumberException> {
        /**
         * Errors built through this hook use InvalidNumberException, the type convertValue throws.
         */
        @Override
        public InvalidNumberException getExceptionInstance(String message) {
            return new InvalidNumberException(message);
        }

        /**
         * Policy strings and request values share bigDecimalFromObject, so both sides accept the
         * same numeric forms and are compared at full BigDecimal precision.
         */
        @Override
        public BigDecimal convertValue(Object value, Policy policy) throws InvalidNumberException {
            return NumericUtils.bigDecimalFromObject(value);
        }
    }

}
