/*
 * Evaluation failure for a ConditionMatcher used with a ConditionType it does not handle. As a
 * PolicyEvaluationException, it is caught by handlers for that class or for
 * AuthorizationException.
 */
package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

/**
 * Indicates that a ConditionMatcher that does not handle this ConditionType was attempted.
 */

public class WrongConditionMatcherException extends PolicyEvaluationException {

    private static final long serialVersionUID = -2388873462960570257L;

    public WrongConditionMatcherException() {
        super();
    }

    public WrongConditionMatcherException(String message) {
        super(message);
    }

    public WrongConditionMatcherException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrongConditionMatcherException(Throwable cause) {
        super(cause);
    }

    @SuppressWarnings("rawtypes")
    public static WrongConditionMatcherException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        // Names the offending matcher by its binary class name. For String.class the message is
        // "java.lang.String is the wrong ConditionMatcher for " plus conditionType.name(). Null
        // arguments throw NullPointerException.
        return new WrongConditionMatcherException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());

    }

}
