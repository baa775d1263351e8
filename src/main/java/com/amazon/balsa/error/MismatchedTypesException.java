/*
 * Thrown when two values of different types are compared. It sits under AuthorizationException, so
 * it is caught with other authorization failures.
 */
package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

/**
 * An attempt to compare two values of differing types.
 * For instance, comparing a String to a Number.
 */

public class MismatchedTypesException extends AuthorizationException {

    private static final long serialVersionUID = 6127500602189318939L;

    public MismatchedTypesException() {
        super();
    }

    public MismatchedTypesException(String message) {
        super(message);
    }

    public MismatchedTypesException(String message, Throwable cause) {
        super(message, cause);
    }

    public MismatchedTypesException(Throwable cause) {
        super(cause);
    }
    
    @SuppressWarnings("rawtypes")
    public static MismatchedTypesException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        // Builds a message from the class name and the condition type's name(), such as
        // "java.lang.String is the wrong ConditionMatcher for " plus that name. The text is the
        // same as in the other factories; only the thrown type differs.
        return new MismatchedTypesException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());

    }

}
