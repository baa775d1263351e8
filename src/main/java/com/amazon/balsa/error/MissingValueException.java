/*
 * Authorization failure for input that is not represented correctly in the policy. Its factory
 * names a matcher class and a condition type.
 */
package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

/**
 * Indicates that the given input was not represented correctly in the Balsa policy.
 */
public class MissingValueException extends AuthorizationException {

    private static final long serialVersionUID = 4523388591673929825L;

    public MissingValueException() {
        super();
    }

    public MissingValueException(String message) {
        super(message);
    }

    public MissingValueException(String message, Throwable cause) {
        super(message, cause);
    }

    public MissingValueException(Throwable cause) {
        super(cause);
    }

    @SuppressWarnings("rawtypes")
    public static MissingValueException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        // This static method hides AuthorizationException's inherited members without replacing
        // them. For Double.class the message begins "java.lang.Double is the wrong
        // ConditionMatcher for". Null arguments throw NullPointerException.
        return new MissingValueException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());

    }

}
