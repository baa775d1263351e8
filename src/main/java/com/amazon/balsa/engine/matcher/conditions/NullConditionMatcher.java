/*
 * Decides Null conditions: the policy string says whether a missing value is expected, and the
 * context counts as missing when it is null or an empty Iterable.
 */
package com.amazon.balsa.engine.matcher.conditions;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.matcher.ConditionMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.error.WrongConditionMatcherException;
import com.amazon.balsa.proto.Balsa;

import java.util.Map;

public class NullConditionMatcher implements ConditionMatcher {
    @Override
    public boolean matches(final Balsa.ConditionType conditionType, final Object contextValue,
                           final Balsa.ConditionValue policyValue, final Map<String, Object> resolvedKeyValues,
                           final EvaluationRequest evaluationRequest, final Balsa.Version version)
            throws AuthorizationException {
        // Any policy text other than "true", in any case, makes expectNull false.
        boolean expectNull = Boolean.parseBoolean(policyValue.getString());
        boolean ret = true;

        switch (conditionType) {
            case NULL:
                if (contextValue instanceof Iterable<?>) {
                    // XOR with hasNext: policy "true" with an empty list gives true ^ false =
                    // true, while policy "true" with a non-empty list gives false.
                    return expectNull ^ ((Iterable<?>)contextValue).iterator().hasNext();
                } else {
                    // For policy "false" and context "x", expectNull is false and the context is
                    // non-null, so the comparison is false == false and the result is true.
                    ret = (expectNull == (contextValue == null));
                }
                break;
            default:
                throw WrongConditionMatcherException.forClassAndType(NullConditionMatcher.class, conditionType);
        }

        return ret;
    }
}
