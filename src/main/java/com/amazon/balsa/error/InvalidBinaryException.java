/*
 * Signals input that is not a valid Balsa binary. Besides the standard constructors,
 * forClassAndType builds a message that pairs a matcher class with a condition type.
 */
package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

/**
 * Indicates that the given input did not match the expected format for a Balsa binary.
 */
public class InvalidBinaryException extends BalsaException {

    private static final long serialVersionUID = -8143396901158678839L;

    public InvalidBinaryException() {
        super();
    }

    public InvalidBinaryException(String message) {
        super(message);
    }

    public InvalidBinaryException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidBinaryException(Throwable cause) {
        super(cause);
    }

    @SuppressWarnings("rawtypes")
    public static InvalidBinaryException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        // Joins the class's binary name, the fixed text and the enum name. For String.class that
        // gives "java.lang.String is the wrong ConditionMatcher for " plus conditionType.name().
        // Null for either argument throws NullPointerException.
        return new InvalidBinaryException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());

    }

}
