/*
 * Signals input that is not a valid Balsa boolean. It extends BalsaException directly, so a
 * handler for AuthorizationException does not catch it.
 */
package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

/**
 * Indicates that the given input did not match the expected format for a Balsa boolean.
 */

public class InvalidBooleanException extends BalsaException {

    private static final long serialVersionUID = -8968875270548223213L;

    public InvalidBooleanException() {
        super();
    }

    public InvalidBooleanException(String message) {
        super(message);
    }

    public InvalidBooleanException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidBooleanException(Throwable cause) {
        super(cause);
    }
    
    @SuppressWarnings("rawtypes")
    public static InvalidBooleanException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        // The message is the class name, then " is the wrong ConditionMatcher for ", then
        // conditionType.name(). For Boolean.class it begins "java.lang.Boolean is the wrong".
        // Passing null for either argument throws NullPointerException.
        return new InvalidBooleanException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());

    }

}
