/*
 * Shared helpers: one turns a condition key enum into a lowercase prefix:name string, and the
 * other picks which StringConditionValue factory to use for a policy string.
 */
package com.amazon.balsa.engine.matcher.conditions;

import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.StringConditionValue;

public class ConditionUtil {
    private ConditionUtil() {}

    /**
     * Splits the enum name on underscores, puts a colon after the first part and joins the rest
     * with no separator, so FOO_BAR_BAZ gives "foo:barbaz" and FOO gives "foo:". Any exception,
     * such as a null key, yields an empty string.
     */
    public static String enumToStringKey(Balsa.ConditionKeyValue key) {
        StringBuilder sb = new StringBuilder();
        try {
            String[] temp = key.name().split("_");
            sb.append(temp[0].toLowerCase()).append(":");
            for (int i = 1; i < temp.length; i++) {
                sb.append(temp[i].toLowerCase());
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }

    /**
     * When variable matching is enabled the variable-supporting factory is used; otherwise the
     * plain one is.
     */
    public static StringConditionValue getConditionValue(final String conditionValueStr,
                                                         final boolean isVariableMatchingEnabled) throws InvalidPolicyException {
        return isVariableMatchingEnabled ?
                StringConditionValue.newVariableSupportedStringConditionValue(conditionValueStr) :
                StringConditionValue.newPlainStringConditionValue(conditionValueStr);
    }
}
