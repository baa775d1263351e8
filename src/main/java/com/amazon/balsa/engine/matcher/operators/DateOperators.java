/*
 * Implements date comparisons by converting policy values and request attribute values with
 * DateUtils.convertDate and comparing the results with the Joda-Time methods isAfter, isBefore and
 * isEqual. Each public method hands one provider to OperatorHelper.commonEvaluator. The provider's
 * convertValue turns a policy value into a DateTime, and processValue compares one attribute value
 * against one such DateTime. The inclusive operators pair a strict test with isEqual.
 */
package com.amazon.balsa.engine.matcher.operators;

import balsa.internal.joda.time.DateTime;
import balsa.internal.joda.time.base.AbstractInstant;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.error.InvalidDateException;
import com.amazon.balsa.error.MissingValueException;
import com.amazon.balsa.util.DateUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class DateOperators {

    private DateOperators() {
    }

    // Data providers for the operator evaluation
    private static DateEvalDataProvider LATER_THAN_OPERATOR = new DateEvalDataProvider() {
        // Attribute values are converted on every call through the same DateUtils.convertDate as
        // policy values, so both sides accept the same input forms. A value it cannot convert
        // raises InvalidDateException.
        @Override
        public Boolean processValue(Object attributeValue, DateTime expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidDateException {

            // Convert request attribute value
            AbstractInstant attributeInstant = DateUtils.convertDate(attributeValue);

            // Is it later than our value?
            return attributeInstant.isAfter(expectedValue);
        }
    };

    private static DateEvalDataProvider LATER_THAN_OR_EQUAL_OPERATOR = new DateEvalDataProvider() {
        // isAfter and isEqual compare instants, so when both sides name the same moment
        // LATER_THAN_OPERATOR returns false while this one returns true.
        @Override
        public Boolean processValue(Object attributeValue, DateTime expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidDateException {

            // Convert request attribute value
            AbstractInstant attributeInstant = DateUtils.convertDate(attributeValue);

            // Is it later than or equal to our value?
            return (attributeInstant.isAfter(expectedValue) || attributeInstant.isEqual(expectedValue));
        }
    };

    private static DateEvalDataProvider BEFORE_OPERATOR = new DateEvalDataProvider() {
        // Strict test: equal instants give false here.
        @Override
        public Boolean processValue(Object attributeValue, DateTime expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidDateException {

            // Convert request context value
            AbstractInstant attributeInstant = DateUtils.convertDate(attributeValue);

            // Does it match our condition?
            return attributeInstant.isBefore(expectedValue);
        }
    };

    private static DateEvalDataProvider BEFORE_OR_EQUAL_OPERATOR = new DateEvalDataProvider() {
        // This is the inclusive counterpart of BEFORE_OPERATOR. For the same instant isBefore is
        // false but isEqual is true, so the pair matches.
        @Override
        public Boolean processValue(Object attributeValue, DateTime expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidDateException {

            // Convert request context value
            AbstractInstant attributeInstant = DateUtils.convertDate(attributeValue);

            // Does it match our condition?
            return (attributeInstant.isBefore(expectedValue) || attributeInstant.isEqual(expectedValue));
        }
    };

    private static DateEvalDataProvider EQUALS = new DateEvalDataProvider() {
        // isEqual compares instants only, so two values naming the same moment in different time
        // zones count as equal.
        @Override
        public Boolean processValue(Object attributeValue, DateTime expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidDateException {

            // Convert request context value
            AbstractInstant attributeInstant = DateUtils.convertDate(attributeValue);

            // Does it match our condition?
            return attributeInstant.isEqual(expectedValue);
        }
    };

    /**
     * DateGreaterThan - Later than (exclusive)
     */
    public static boolean after(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidDateException, MissingValueException {
        // An attribute equal to the policy date does not match here; onOrAfter accepts it.
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                LATER_THAN_OPERATOR);
    }

    /**
     * DateGreaterOrEqual - Later than or equal
     */
    public static boolean onOrAfter(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidDateException, MissingValueException {
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                LATER_THAN_OR_EQUAL_OPERATOR);
    }

    /**
     * DateLessThan - Earlier than
     */
    public static boolean before(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidDateException, MissingValueException {
        // As with after, the policy date itself is excluded; onOrBefore includes it.
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                BEFORE_OPERATOR);
    }

    /**
     * DateLessOrEqualTo - Earlier than or equal
     */
    public static boolean onOrBefore(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidDateException, MissingValueException {
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                BEFORE_OR_EQUAL_OPERATOR);
    }

    /**
     * DateEquals - Exactly equal
     */
    public static boolean equals(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidDateException, MissingValueException {
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                EQUALS);
    }

    /**
     * Data provider abstract class that allows us to compensate difference between
     * types of data used in the operator matching.
     */
    private static abstract class DateEvalDataProvider
            extends OperatorHelper.EvaluationDataProvider<DateTime, InvalidDateException, InvalidDateException> {

        /**
         * Errors built through this hook use InvalidDateException, the type convertValue throws.
         */
        @Override
        public InvalidDateException getExceptionInstance(String message) {
            return new InvalidDateException(message);
        }

        /**
         * DateUtils.convertDate yields a DateTime here. The attribute side keeps the same
         * converter's result only as an AbstractInstant, which is enough for the comparison
         * methods used above.
         */
        @Override
        public DateTime convertValue(Object value, Policy policy) throws InvalidDateException {
            return DateUtils.convertDate(value);
        }
    }

}
