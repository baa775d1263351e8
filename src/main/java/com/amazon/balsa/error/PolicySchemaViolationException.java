/*
 * Authorization failure for a policy that breaks its expected schema, such as an invalid Condition
 * or Action. Unlike InvalidPolicyException, it is not a PolicyEvaluationException.
 */
package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

/**
 * Indicates that the policy was not constructable in the manner given ie. invalid Condition or Action.
 */
public class PolicySchemaViolationException extends AuthorizationException {

    private static final long serialVersionUID = 6295752067272891136L;

    public PolicySchemaViolationException() {
        super();
    }

    public PolicySchemaViolationException(String message) {
        super(message);
    }

    public PolicySchemaViolationException(String message, Throwable cause) {
        super(message, cause);
    }

    public PolicySchemaViolationException(Throwable cause) {
        super(cause);
    }
    
    @SuppressWarnings("rawtypes")
    public static PolicySchemaViolationException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        // The message is clazz.getName(), then " is the wrong ConditionMatcher for ", then
        // conditionType.name(). For Object.class it begins "java.lang.Object is the wrong". A null
        // class or type throws NullPointerException before anything is built.
        return new PolicySchemaViolationException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());

    }


}
