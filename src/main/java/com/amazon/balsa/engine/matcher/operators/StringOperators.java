/*
 * Implements the string operators: exact equality and pattern like, each case-sensitive or
 * case-insensitive, and the negation of each. These are eight static StringEvalDataProvider
 * instances, each passed to OperatorHelper.commonEvaluator by a public entry method. The shared
 * StringEvalDataProvider base wraps every condition string in a source-aware StringConditionValue
 * tied to the policy's owner account and does no variable substitution at that point. Variables
 * and request data reach the StringConditionValue match methods during processValue instead. The
 * negated providers invert each pair's result before the modifier combines them. So under Any,
 * notEquals with request a against conditions [a, b] passes, because a differs from b.
 */
package com.amazon.balsa.engine.matcher.operators;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.error.MissingValueException;
import com.amazon.balsa.util.StringConditionValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class StringOperators {
    /**
     * Holds only static members; the private constructor blocks instantiation.
     */
    private StringOperators() {

    }

    /**
     * Negates the case-sensitive exact match for each pair. Under Every this means each request
     * value must differ from at least one condition value, not from all of them.
     */
    private static StringEvalDataProvider NOT_EQUALS_EVALUATOR = new StringEvalDataProvider() {

        @Override
        public Boolean processValue(Object value, StringConditionValue targetValue,
                Map<String, Object> variables, EvaluationRequest request) throws MissingValueException,
                InvalidPolicyException {

            // variables and request are passed so the condition value can resolve its variables at
            // match time rather than at conversion.
            return !targetValue.exactMatchesWithVariablesCaseSensitive(value, variables, request);
        }

    };

    /**
     * Case-sensitive exact match of a request value against one condition value.
     */
    private static StringEvalDataProvider EQUALS = new StringEvalDataProvider() {

        @Override
        public Boolean processValue(Object value, StringConditionValue targetValue,
                Map<String, Object> variables, EvaluationRequest request) throws MissingValueException,
                InvalidPolicyException {

            return targetValue.exactMatchesWithVariablesCaseSensitive(value, variables, request);
        }

    };

    /**
     * Exact match that ignores case.
     */
    private static StringEvalDataProvider EQUALS_CI_EVALUATOR = new StringEvalDataProvider() {

        @Override
        public Boolean processValue(Object value, StringConditionValue targetValue,
                Map<String, Object> variables, EvaluationRequest request) throws MissingValueException,
                InvalidPolicyException {

            return targetValue.exactMatchesWithVariablesCaseInsensitive(value, variables, request);
        }

    };

    /**
     * Negation of the case-insensitive exact match, applied pair by pair like the other negated
     * providers.
     */
    private static StringEvalDataProvider NOT_EQUALS_CI_EVALUATOR = new StringEvalDataProvider() {

        @Override
        public Boolean processValue(Object value, StringConditionValue targetValue,
                Map<String, Object> variables, EvaluationRequest request) throws MissingValueException,
                InvalidPolicyException {

            return !targetValue.exactMatchesWithVariablesCaseInsensitive(value, variables, request);
        }

    };

    /**
     * Pattern match, case-sensitive.
     */
    private static StringEvalDataProvider LIKE_EVALUATOR = new StringEvalDataProvider() {

        @Override
        public Boolean processValue(Object value, StringConditionValue targetValue,
                Map<String, Object> variables, EvaluationRequest request) throws MissingValueException,
                InvalidPolicyException {

            return targetValue.patternMatchesWithVariablesCaseSensitive(value, variables, request);
        }

    };

    /**
     * Negated case-sensitive pattern match; under Any it passes as soon as one pair fails to
     * match.
     */
    private static StringEvalDataProvider NOT_LIKE_EVALUATOR = new StringEvalDataProvider() {

        @Override
        public Boolean processValue(Object value, StringConditionValue targetValue,
                Map<String, Object> variables, EvaluationRequest request) throws MissingValueException,
                InvalidPolicyException {

            return !targetValue.patternMatchesWithVariablesCaseSensitive(value, variables, request);
        }

    };

    /**
     * Pattern match that ignores case.
     */
    private static StringEvalDataProvider LIKE_CI_EVALUATOR = new StringEvalDataProvider() {

        @Override
        public Boolean processValue(Object value, StringConditionValue targetValue,
                Map<String, Object> variables, EvaluationRequest request) throws MissingValueException,
                InvalidPolicyException {

            return targetValue.patternMatchesWithVariablesCaseInsensitive(value, variables, request);
        }

    };


    /**
     * Negated case-insensitive pattern match.
     */
    private static StringEvalDataProvider NOT_LIKE_CI_EVALUATOR = new StringEvalDataProvider() {

        @Override
        public Boolean processValue(Object value, StringConditionValue targetValue,
                Map<String, Object> variables, EvaluationRequest request) throws MissingValueException,
                InvalidPolicyException {

            return !targetValue.patternMatchesWithVariablesCaseInsensitive(value, variables, request);
        }

    };
    /**
     * Each entry method has the same contract: the request values, the condition strings, and the
     * modifier set, which must contain a mode other than IfExists. It returns what commonEvaluator
     * decides with its provider.
     */
    public static boolean notEquals(Iterable<Object> values, List<String> collaboratorValues,
            Policy policy, Map<String, Object> variables, EvaluationRequest request,
            Set<EvaluationModifier> modifiers) throws InvalidPolicyException, MissingValueException {

        return OperatorHelper.commonEvaluator(values, collaboratorValues, policy, variables, request, modifiers,
                NOT_EQUALS_EVALUATOR);
    }

    /**
     * Passes on a case-sensitive exact match according to the chosen modifier.
     */
    public static boolean equals(Iterable<Object> values, List<String> collaboratorValues, Policy policy,
            Map<String, Object> variables, EvaluationRequest request, Set<EvaluationModifier> modifiers) throws InvalidPolicyException, MissingValueException {

        return OperatorHelper.commonEvaluator(values, collaboratorValues, policy, variables, request, modifiers, EQUALS);
    }

    public static boolean equalsIgnoreCase(Iterable<Object> values, List<String> collaboratorValues,
            Policy policy, Map<String, Object> variables, EvaluationRequest request,
            Set<EvaluationModifier> modifiers) throws InvalidPolicyException, MissingValueException {

        return OperatorHelper.commonEvaluator(values, collaboratorValues, policy, variables, request, modifiers,
                StringOperators.EQUALS_CI_EVALUATOR);
    }

    public static boolean notEqualsIgnoreCase(Iterable<Object> values, List<String> collaboratorValues,
            Policy policy, Map<String, Object> variables, EvaluationRequest request,
            Set<EvaluationModifier> modifiers) throws InvalidPolicyException, MissingValueException {

        return OperatorHelper.commonEvaluator(values, collaboratorValues, policy, variables, request, modifiers,
                StringOperators.NOT_EQUALS_CI_EVALUATOR);
    }

    /**
     * Pattern match, case-sensitive, combined according to the modifiers.
     */
    public static boolean like(Iterable<Object> values, List<String> collaboratorValues, Policy policy,
            Map<String, Object> variables, EvaluationRequest request, Set<EvaluationModifier> modifiers) throws InvalidPolicyException, MissingValueException {

        return OperatorHelper.commonEvaluator(values, collaboratorValues, policy, variables, request, modifiers, StringOperators.LIKE_EVALUATOR);

    }

    public static boolean likeCaseInsensitive(Iterable<Object> values, List<String> collaboratorValues,
            Policy policy, Map<String, Object> variables, EvaluationRequest request,
            Set<EvaluationModifier> modifiers) throws InvalidPolicyException, MissingValueException {

        return OperatorHelper.commonEvaluator(values, collaboratorValues, policy, variables, request, modifiers,
                StringOperators.LIKE_CI_EVALUATOR);
    }

    public static boolean notLike(Iterable<Object> values, List<String> collaboratorValues, Policy policy,
            Map<String, Object> variables, EvaluationRequest request, Set<EvaluationModifier> modifiers) throws InvalidPolicyException, MissingValueException {

        return OperatorHelper.commonEvaluator(values, collaboratorValues, policy, variables, request, modifiers, StringOperators.NOT_LIKE_EVALUATOR);
    }

    /**
     * Case-insensitive negated pattern match; InvalidPolicyException and MissingValueException
     * come from conversion and matching.
     */
    public static boolean notlikeCaseInsensitive(Iterable<Object> values, List<String> collaboratorValues,
            Policy policy, Map<String, Object> variables, EvaluationRequest request,
            Set<EvaluationModifier> modifiers) throws InvalidPolicyException, MissingValueException {

        return OperatorHelper.commonEvaluator(values, collaboratorValues, policy, variables, request, modifiers,
                StringOperators.NOT_LIKE_CI_EVALUATOR);
    }

    /**
     * Fixes the converted type to StringConditionValue, comparison failures to
     * MissingValueException and conversion failures to InvalidPolicyException.
     */
    private static abstract class StringEvalDataProvider extends OperatorHelper.EvaluationDataProvider<StringConditionValue, MissingValueException, InvalidPolicyException> {

        @Override
        public StringConditionValue convertValue(Object context, Policy policy) throws InvalidPolicyException {
            // Wraps the string as a plain condition value with no owner account attached.
            return StringConditionValue.newPlainStringConditionValue((String) context);
        }

        /**
         * Supplies InvalidPolicyException as the conversion exception type required by the base
         * class.
         */
        @Override
        public InvalidPolicyException getExceptionInstance(String message) {
            return new InvalidPolicyException(message);
        }

        /**
         * Replaces the base class's isVariable check and substitution. Every string, variable or
         * not, becomes a source-aware value carrying the owner account, and no
         * MissingValueException can arise here.
         */
        @Override
        public StringConditionValue variableAwareConvertValue(Object stringStatement, Policy policy,
                Map<String, Object> variables, EvaluationRequest request) throws InvalidPolicyException {
            // The cast requires condition values to be Strings; the entry methods receive them as
            // List<String>.
            return StringConditionValue.newSourceAwareStringConditionValue((String) stringStatement,
                    policy.getOwnerAccount());
        }

    }


}
