/*
 * Evaluates ARN pattern conditions by splitting the request attribute and each policy value into
 * six ARN components and matching them position by position. The provider's convertValue turns a
 * policy value into a six-element StringConditionValue array, and each element carries the policy
 * owner account. OperatorHelper.commonEvaluator then calls processValue with a request attribute
 * value and one such array. like returns the evaluator's result unchanged, while notLike negates
 * it whenever the attribute has at least one value.
 */
package com.amazon.balsa.engine.matcher.operators;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.engine.matcher.conditions.ARNHelper;
import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.error.MissingValueException;
import com.amazon.balsa.util.StringConditionValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ARNOperators {

    private ARNOperators() {
    }

    /**
     * Checks if an Amazon Resource Name matches any values in expected using the
     * * wildcard. The six components of the ARN must match across the 6 components
     * of the evaluated resource.
     */

    private static ArnEvalDataProvider LIKE_OPERATOR = new ArnEvalDataProvider() {
        // Each request value is split with the same helper as the policy values, so index i on
        // both sides names the same ARN component.
        @Override
        public Boolean processValue(Object attrValue, StringConditionValue expectedValue[],
                                    Map<String, Object> variables, EvaluationRequest requestContext)
                throws MissingValueException, InvalidPolicyException {
            List<String> sixARNComponentsFromRequest = ARNHelper.getSixARNComponents((String) attrValue);
            // Every component must match its own pattern case-sensitively, after variable
            // substitution. The && chain stops at the first mismatch: if components 0 and 1 match
            // but 2 does not, components 3 to 5 are never checked and the result is FALSE.
            return
                    expectedValue[0].patternMatchesWithVariablesCaseSensitive(sixARNComponentsFromRequest.get(0), variables,
                            requestContext)
                            && expectedValue[1].patternMatchesWithVariablesCaseSensitive(sixARNComponentsFromRequest.get(1),
                                   variables, requestContext)
                            && expectedValue[2].patternMatchesWithVariablesCaseSensitive(sixARNComponentsFromRequest.get(2),
                                    variables, requestContext)
                            && expectedValue[3].patternMatchesWithVariablesCaseSensitive(sixARNComponentsFromRequest.get(3),
                                    variables, requestContext)
                            && expectedValue[4].patternMatchesWithVariablesCaseSensitive(sixARNComponentsFromRequest.get(4),
                                    variables, requestContext)
                            && expectedValue[5].patternMatchesWithVariablesCaseSensitive(sixARNComponentsFromRequest.get(5),
                                    variables, requestContext)
                            ? Boolean.TRUE
                            : Boolean.FALSE;
        }
    };

    /**
     * Value parsing, modifiers and missing attributes are all left to the shared evaluator; this
     * method only selects the six-component pattern provider.
     */
    public static boolean like(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidPolicyException, MissingValueException {
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                LIKE_OPERATOR);
    }

    /**
     * Negation is applied to the combined result rather than to each attribute/pattern pair. When
     * attribute values are present, the result is true only when the shared evaluator reports no
     * match under the given modifiers.
     */
    public static boolean notLike(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidPolicyException, MissingValueException {
        // An absent attribute is left to the shared evaluator, so IfExists keeps its meaning.
        if (attribute == null || !attribute.iterator().hasNext()) {
            return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                    LIKE_OPERATOR);
        }
        return !OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                LIKE_OPERATOR);
    }

    /**
     * Binds the generic provider to a StringConditionValue array, so the expectedValue that
     * processValue indexes from 0 to 5 is the array built by convertValue below.
     */
    private static abstract class ArnEvalDataProvider
            extends OperatorHelper.EvaluationDataProvider<StringConditionValue[], MissingValueException, InvalidPolicyException> {
        @Override
        public InvalidPolicyException getExceptionInstance(String message) {
            // Errors built through this hook use InvalidPolicyException, the same type
            // convertValue declares.
            return new InvalidPolicyException(message);
        }

        @Override
        public StringConditionValue[] convertValue(Object value, Policy policy) throws InvalidPolicyException {
            // Policy values are split by the same helper as request values, so a pattern value
            // must itself be laid out as an ARN to yield six components.
            List<String> arnComponentsFromValue = ARNHelper.getSixARNComponents((String) value);
            // All six components get the same owner account taken from the policy, next to their
            // own pattern text.
            return new StringConditionValue[] {
                    StringConditionValue.newSourceAwareStringConditionValue(arnComponentsFromValue.get(0),
                            policy.getOwnerAccount()),
                    StringConditionValue.newSourceAwareStringConditionValue(arnComponentsFromValue.get(1),
                            policy.getOwnerAccount()),
                    StringConditionValue.newSourceAwareStringConditionValue(arnComponentsFromValue.get(2),
                            policy.getOwnerAccount()),
                    StringConditionValue.newSourceAwareStringConditionValue(arnComponentsFromValue.get(3),
                            policy.getOwnerAccount()),
                    StringConditionValue.newSourceAwareStringConditionValue(arnComponentsFromValue.get(4),
                            policy.getOwnerAccount()),
                    StringConditionValue.newSourceAwareStringConditionValue(arnComponentsFromValue.get(5),
                            policy.getOwnerAccount())
            };
        }
    }
}
