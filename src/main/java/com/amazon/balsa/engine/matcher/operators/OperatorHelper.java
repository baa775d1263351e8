/*
 * Evaluates one policy condition by comparing request values against the condition's listed values
 * under a single evaluation modifier. commonEvaluator finds the active mode and dispatches to one
 * of five private evaluators. For an empty request value set, four of them return the IfExists
 * flag, while Every returns true. Otherwise each converts the condition strings once through
 * convertValues and then calls the supplied EvaluationDataProvider's processValue on pairs of
 * request and condition values. Subclasses of the provider supply the type conversion, the
 * exception raised when variable substitution fails, and the comparison itself.
 */
package com.amazon.balsa.engine.matcher.operators;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.error.MissingValueException;
import com.amazon.balsa.util.StringProcessor;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers for Operator types allow executing one of the evaluation modifiers given a known way of comparing two
 * values.
 * 
 */
public class OperatorHelper {

    /**
     * Block instantiation
     */
    private OperatorHelper() {

    }

    /**
     * Condition values are converted once, before the comparison loops, so that the conversion and variable fix-up
     * are not repeated for every request value.
     * 
     * @param values
     *            Values as determined by executing request when called by LHS of condition
     * @param collaboratorValues
     *            list of values read from either document or context
     * @param modifiers
     *            evaluation modifiers of the condition, optionally including IfExists
     * @param evaluator
     *            converts the condition values and compares them with the request values
     * @return True if the condition passes
     */
    public static <T1, T2 extends Exception, T3 extends Exception> boolean commonEvaluator(
            Iterable<Object> values, List<String> collaboratorValues, Policy policy,
            Map<String, Object> variables, EvaluationRequest request, Set<EvaluationModifier> modifiers,
            EvaluationDataProvider<T1, T2, T3> evaluator) throws T2, T3, MissingValueException {

        // IfExists is not a mode of its own; it only decides the answer when the request supplies
        // no values, so it is read apart from the mode.
        boolean ifExists = modifiers.contains(EvaluationModifier.IfExists);
        // Throws ArrayIndexOutOfBoundsException if the set holds nothing besides IfExists.
        EvaluationModifier theEvaluationModifier = getEffectiveModifer(modifiers);
        switch (theEvaluationModifier) {
        case Any:
            return anyEvaluation(values, collaboratorValues, policy, variables, request, evaluator, ifExists);
        case Every:
            return everySetEvaluation(values, collaboratorValues, policy, variables, request, evaluator, ifExists);
        case First:
            return firstEvaluation(values, collaboratorValues, policy, variables, request, evaluator, ifExists);
        case Last:
            return lastEvaluation(values, collaboratorValues, policy, variables, request, evaluator, ifExists);
        case None:
            return singleValueEvaluation(values, collaboratorValues, policy, variables, request, evaluator, ifExists);
        case IfExists:
            // should not be reached
        default:
            // Any modifier value not listed above yields false rather than an exception.
            return false;
        }
    }

    /**
     * Keeps every modifier except IfExists and returns the one declared earliest in the enum,
     * because EnumSet iterates in declaration order; for example {IfExists, Any} gives Any.
     */
    private static EvaluationModifier getEffectiveModifer(Set<EvaluationModifier> modifiers) {
        // complementOf yields a fresh mutable set, so retainAll below does not change the caller's
        // modifiers.
        Set<EvaluationModifier> nonIfExistNonSet = EnumSet.complementOf(EnumSet.of(EvaluationModifier.IfExists));
        nonIfExistNonSet.retainAll(modifiers);
        return nonIfExistNonSet.toArray(new EvaluationModifier[0])[0];
    }

    /**
     * Passes when each request value matches at least one condition value; for example request [a,
     * b] against condition [a] fails because b has no match.
     */
    private static <T1, T2 extends Exception, T3 extends Exception> boolean everySetEvaluation(
            Iterable<Object> values, List<String> collaboratorValues, Policy policy,
            Map<String, Object> variables, EvaluationRequest request,
            EvaluationDataProvider<T1, T2, T3> evaluator, boolean ifExists) throws T3, T2, MissingValueException {
        // With no request values the loop below never runs, so the result is true even without
        // IfExists; in that case the condition values are still converted first and may throw.
        if (ifExists && !values.iterator().hasNext()) {
            return true;
        }
        boolean result = true;
        // Converted once, before the loops, so variable substitution is not repeated for every
        // request value.
        List<T1> conditionValues = convertValues(evaluator, collaboratorValues, policy, variables, request);
        for (Object value : values) {
            boolean atLeastOneMatches = false;
            for (T1 targetValue : conditionValues) {
                if (evaluator.processValue(value, targetValue, variables, request)) {
                    atLeastOneMatches = true;
                    break;
                }
            }
            // The first request value that has no match decides the result, so the scan stops
            // there.
            if (!atLeastOneMatches) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Handles the None modifier, which expects at most one request value: none gives the IfExists
     * flag, and more than one throws UnsupportedOperationException.
     */
    private static <T1, T2 extends Exception, T3 extends Exception> boolean singleValueEvaluation(
            Iterable<Object> values, List<String> collaboratorValues, Policy policy,
            Map<String, Object> variables, EvaluationRequest request,
            EvaluationDataProvider<T1, T2, T3> evaluator, boolean ifExists) throws T3, T2, MissingValueException {
        boolean result = false;
        Iterator<Object> valuesIter = values.iterator();
        if (!valuesIter.hasNext()) {
            return ifExists;
        }
        // Conversion runs before the multiple-value check, so a conversion error surfaces ahead of
        // the UnsupportedOperationException.
        List<T1> conditionValues = convertValues(evaluator, collaboratorValues, policy, variables, request);
        Object value = valuesIter.next();
        if (valuesIter.hasNext()) {
            throw new UnsupportedOperationException(
                    "Misconfigured service - multiple values were provided for a single value evaluation");
        }
        for (T1 targetValue : conditionValues) {
            // result is overwritten on each pass, but the loop stops on the first true, so it ends
            // true only if some condition value matched; with no condition values it stays false.
            result = evaluator.processValue(value, targetValue, variables, request);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Passes when any request value matches any condition value; request [x, y] against [y] is
     * true at the second value.
     */
    private static <T1, T2 extends Exception, T3 extends Exception> boolean anyEvaluation(
            Iterable<Object> values, List<String> collaboratorValues, Policy policy,
            Map<String, Object> variables, EvaluationRequest request,
            EvaluationDataProvider<T1, T2, T3> evaluator, boolean ifExists) throws T3, T2, MissingValueException {
        boolean result = false;

        // The emptiness test uses its own iterator and the for loop below starts another, so
        // values must yield the same elements each time it is iterated.
        if (!values.iterator().hasNext()) {
            return ifExists;
        }
        List<T1> conditionValues = convertValues(evaluator, collaboratorValues, policy, variables, request);
        for (Object value : values) {
            for (T1 targetValue : conditionValues) {
                result = evaluator.processValue(value, targetValue, variables, request);
                if (result) {
                    break;
                }
            }
            // Leaves the outer loop too once a pair has matched, so later request values are not
            // compared.
            if (result) {
                break;
            }
        }

        return result;
    }

    /**
     * Only the first request value is compared; any later values are ignored without error.
     */
    private static <T1, T2 extends Exception, T3 extends Exception> boolean firstEvaluation(
            Iterable<Object> values, List<String> collaboratorValues, Policy policy,
            Map<String, Object> variables, EvaluationRequest request,
            EvaluationDataProvider<T1, T2, T3> evaluator, boolean ifExists) throws T3, T2, MissingValueException {
        boolean result = false;
        Iterator<Object> valuesIter = values.iterator();
        if (!valuesIter.hasNext()) {
            return ifExists;
        }
        List<T1> conditionValues = convertValues(evaluator, collaboratorValues, policy, variables, request);
        Object value = valuesIter.next();
        for (T1 targetValue : conditionValues) {
            result = evaluator.processValue(value, targetValue, variables, request);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Only the last request value is compared. Finding it walks the whole Iterable, since Iterable
     * offers no direct access to the end.
     */
    private static <T1, T2 extends Exception, T3 extends Exception> boolean lastEvaluation(
            Iterable<Object> values, List<String> collaboratorValues, Policy policy,
            Map<String, Object> variables, EvaluationRequest request,
            EvaluationDataProvider<T1, T2, T3> evaluator, boolean ifExists) throws T3, T2, MissingValueException {
        boolean result = false;

        if (!values.iterator().hasNext()) {
            return ifExists;
        }
        List<T1> conditionValues = convertValues(evaluator, collaboratorValues, policy, variables, request);
        Object value = getLastObject(values);
        for (T1 targetValue : conditionValues) {
            result = evaluator.processValue(value, targetValue, variables, request);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Converts each condition value in order through variableAwareConvertValue, returning a list
     * of the same size and order. The first failing element stops conversion with its exception.
     * An empty input gives an empty list, and then every mode except Every with no request values
     * returns false.
     */
    public static <T1, T3 extends Exception> List<T1> convertValues(
            EvaluationDataProvider<T1, ?, T3> converter, List<?> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest request) throws T3, MissingValueException {

        List<T1> conditionValues = new ArrayList<T1>(values.size());
        for (Object cValue : values) {
            T1 realValue = converter.variableAwareConvertValue(cValue, policy, variables, request);
            conditionValues.add(realValue);
        }

        return conditionValues;
    }

    /**
     * Returns null for an empty Iterable; otherwise returns the final element after visiting every
     * element.
     */
    public static Object getLastObject(Iterable<Object> values) {
        Iterator<Object> iterator = values.iterator();
        Object last = null;
        while (iterator.hasNext()) {
            last = iterator.next();
        }
        return last;
    }

    /**
     * T1 is the converted condition value type; T2 is the exception the comparison may throw, and
     * T3 the one conversion may throw.
     */
    protected abstract static class EvaluationDataProvider<T1, T2 extends Exception, T3 extends Exception> {
        /**
         * If StringProcessor reports the value as a variable, it is substituted through an
         * owner-aware processor. That processor uses the policy's owner account, the variables and
         * the request, and the resulting string is then converted. Other values are converted
         * directly.
         */
        public T1 variableAwareConvertValue(Object context, Policy policy,
                Map<String, Object> variables, EvaluationRequest request) throws T3, MissingValueException {
            if (StringProcessor.isVariable(context)) {
                try {
                    String variableFixUpStrValue = StringProcessor
                            .newOwnerAwareStringProcessor((String) context, policy.getOwnerAccount())
                            .getGlobString(true, variables, request);
                    return convertValue(variableFixUpStrValue, policy);
                } catch (InvalidPolicyException e) {
                    // An InvalidPolicyException raised during substitution is rethrown as the
                    // provider's own T3 type, built from this fixed message.
                    throw getExceptionInstance("Cannot convert to given type from variable due to an invalid policy.");
                }
            }
            return convertValue(context, policy);
        }

        /**
         * Builds the provider's conversion exception from a message; here it is called only when
         * variable substitution fails.
         */
        public abstract T3 getExceptionInstance(String preMessage);

        /**
         * Turns one raw condition value into the provider's comparison type, throwing T3 if it
         * cannot.
         */
        public abstract T1 convertValue(Object context, Policy policy) throws T3;

        /**
         * Implement Conditions evaluation for the given values
         * 
         * @param docValue
         *            Document checked values, or any type
         * @param collaboratorValue
         *            Values from context, or a list of values read from document e.g. String, double for numeric, Date
         *            for dates etc
         * @param variables
         *            values
         * @param evaluationRequest
         *            containing request/context related data
         * @return True if condition passes evaluation of this operator
         */
        public abstract Boolean processValue(Object docValue, T1 collaboratorValue,
                Map<String, Object> variables, EvaluationRequest evaluationRequest) throws T2, T3;

    }
}
