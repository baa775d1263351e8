/*
 * Signals input that is not a valid Balsa number. It extends BalsaException directly, and its
 * factory names a matcher class and a condition type.
 */
package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

/**
 * Indicates that the given input did not match the expected format for a Balsa Number.
 */
public class InvalidNumberException extends BalsaException {

    private static final long serialVersionUID = 4475102951205837550L;

    public InvalidNumberException() {
        super();
    }

    public InvalidNumberException(String message) {
        super(message);
    }

    public InvalidNumberException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidNumberException(Throwable cause) {
        super(cause);
    }
    
    @SuppressWarnings("rawtypes")
    public static InvalidNumberException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        // The message is clazz.getName(), then the fixed phrase, then conditionType.name(). For
        // Long.class it starts "java.lang.Long is the wrong ConditionMatcher for". Null arguments
        // throw NullPointerException.
        return new InvalidNumberException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());

    }


}
