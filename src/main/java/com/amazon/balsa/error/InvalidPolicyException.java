/*
 * Policy construction error placed under PolicyEvaluationException. Handlers for that class, or
 * for AuthorizationException, also catch it.
 */
package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

/**
 * Indicates that the policy was not constructable in the manner given ie. invalid Condition or Action.
 */
public class InvalidPolicyException extends PolicyEvaluationException {

    private static final long serialVersionUID = 2399849332828770939L;

    public InvalidPolicyException() {
        super();
    }

    public InvalidPolicyException(String message) {
        super(message);
    }

    public InvalidPolicyException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidPolicyException(Throwable cause) {
        super(cause);
    }
    
    @SuppressWarnings("rawtypes")
    public static InvalidPolicyException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        // This static method hides PolicyEvaluationException.forClassAndType rather than
        // overriding it. The class named at the call site decides which exception type is built,
        // while the message text is the same.
        return new InvalidPolicyException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());

    }

}
