/*
 * Authorization failure for problems that stop a request from being evaluated. It is the parent of
 * InvalidPolicyException and WrongConditionMatcherException, so catching it also catches both of
 * them.
 */
package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

/**
 * Indicates an issue with the policy which prevented the request from being evaluated.
 */
public class PolicyEvaluationException extends AuthorizationException {

    private static final long serialVersionUID = 7366918218184271252L;

    public PolicyEvaluationException() {
        super();
    }

    public PolicyEvaluationException(String message) {
        super(message);
    }

    public PolicyEvaluationException(String message, Throwable cause) {
        super(message, cause);
    }

    public PolicyEvaluationException(Throwable cause) {
        super(cause);
    }
    
    @SuppressWarnings("rawtypes")
    public static PolicyEvaluationException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        // Subclasses declare static methods with the same signature that hide this one. Calling it
        // through this class always yields a PolicyEvaluationException, even where a subclass
        // would fit.
        return new PolicyEvaluationException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());

    }

}
