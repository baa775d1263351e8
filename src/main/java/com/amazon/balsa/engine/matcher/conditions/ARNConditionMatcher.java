/*
 * Decides ARN conditions by splitting the request's ARN string and the policy's ARN pattern into
 * six colon-separated components and matching them pairwise. matches returns false for a null
 * context and throws for a non-String context, then sends every ARN type to approxMatch.
 * approxMatch splits the context with a limit and parses the policy through ARNHelper, so ${...}
 * variables stay whole. It then wraps each policy component in a StringConditionValue whose
 * variable support depends on the policy version.
 */
package com.amazon.balsa.engine.matcher.conditions;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.matcher.ConditionMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.error.MismatchedTypesException;
import com.amazon.balsa.error.WrongConditionMatcherException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.StringConditionValue;

import java.util.List;
import java.util.Map;

public class ARNConditionMatcher implements ConditionMatcher {
    @Override
    public boolean matches(final Balsa.ConditionType conditionType, final Object contextValue,
                           final Balsa.ConditionValue policyValue, final Map<String, Object> resolvedKeyValues,
                           final EvaluationRequest evaluationRequest, final Balsa.Version version)
            throws AuthorizationException {
        boolean ret = false;

        // A missing context value never matches, and this return comes before the type check, so
        // null never raises an exception.
        if (contextValue == null) {
            return false;
        }

        // Any context that is not a String is treated as a type error rather than a simple
        // mismatch.
        if (!(contextValue instanceof String)) {
            throw new MismatchedTypesException("contextValue of ARN is not an instance of String");
        }

        switch (conditionType) {
            case ARN_EQUALS:
            case ARN_EQUALS_IF_EXISTS:
            case ARN_NOT_EQUALS:
            case ARN_NOT_EQUALS_IF_EXISTS:
            case ARN_LIKE:
            case ARN_LIKE_IF_EXISTS:
            case ARN_NOT_LIKE:
            case ARN_NOT_LIKE_IF_EXISTS:
                // All eight types run the same positive comparison here, so the NOT and IF_EXISTS
                // forms return the same result as ARN_EQUALS for a given input.
                ret = contextValue != null && approxMatch(contextValue, policyValue, resolvedKeyValues, evaluationRequest, version);
                break;
            default:
                throw WrongConditionMatcherException.forClassAndType(ARNConditionMatcher.class, conditionType);
        }

        return ret;
    }

    /*
     * Matches each of the six ARN components of the context value against the
     * corresponding component of the policy value.
     */
    private boolean approxMatch(final Object contextValue, final Balsa.ConditionValue policyValue,
                                final Map<String, Object> resolvedKeyValues, final EvaluationRequest evaluationRequest,
                                final Balsa.Version version) throws AuthorizationException {
        String arnContextExpr = (String)contextValue;
        // The limit of 6 keeps later colons inside the last piece: "arn:aws:s3:::bucket/a:b"
        // yields "arn", "aws", "s3", "", "" and "bucket/a:b".
        String[] arnContextArr = arnContextExpr.split(ARNHelper.SEPARATOR, 6); // arn:$partition:$vendor:$region:$namespace:$relative-id
        // With the limit the array can never be longer than six, only shorter; "arn:aws:s3" gives
        // three pieces and throws.
        if(arnContextArr.length != 6) {
            throw new MismatchedTypesException(contextValue + " is not a valid ARN with six components");
        }

        // Variables are resolved only for V_2012_10_17; any other version, including null, makes
        // each component a plain string.
        final boolean isVariableMatchingEnabled = Balsa.Version.V_2012_10_17.equals(version);

        List<String> arnPolicyArr = ARNHelper.getSixARNComponents(policyValue.getString());

        StringConditionValue partition = ConditionUtil.getConditionValue(arnPolicyArr.get(0), isVariableMatchingEnabled);
        StringConditionValue vendor = ConditionUtil.getConditionValue(arnPolicyArr.get(1), isVariableMatchingEnabled);
        StringConditionValue region = ConditionUtil.getConditionValue(arnPolicyArr.get(2), isVariableMatchingEnabled);
        StringConditionValue namespace = ConditionUtil.getConditionValue(arnPolicyArr.get(3), isVariableMatchingEnabled);
        StringConditionValue relativeId = ConditionUtil.getConditionValue(arnPolicyArr.get(4), isVariableMatchingEnabled);
        StringConditionValue resource = ConditionUtil.getConditionValue(arnPolicyArr.get(5), isVariableMatchingEnabled);

        // Components are paired by position, so the text before the first colon is compared as
        // well; the && chain stops at the first component that fails.
        return partition.matches(arnContextArr[0], resolvedKeyValues, evaluationRequest, true, isVariableMatchingEnabled, false)
            && vendor.matches(arnContextArr[1], resolvedKeyValues, evaluationRequest, true, isVariableMatchingEnabled, false)
            && region.matches(arnContextArr[2], resolvedKeyValues, evaluationRequest, true, isVariableMatchingEnabled, false)
            && namespace.matches(arnContextArr[3], resolvedKeyValues, evaluationRequest, true, isVariableMatchingEnabled, false)
            && relativeId.matches(arnContextArr[4], resolvedKeyValues, evaluationRequest, true, isVariableMatchingEnabled, false)
            && resource.matches(arnContextArr[5], resolvedKeyValues, evaluationRequest, true, isVariableMatchingEnabled, false);
    }
}
