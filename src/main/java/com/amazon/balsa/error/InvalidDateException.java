/*
 * Signals an invalid date input. It is a direct BalsaException, outside the AuthorizationException
 * branch.
 */
package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

/**
 * Indicates that an invalid Date input was encountered.
 */

public class InvalidDateException extends BalsaException {

    private static final long serialVersionUID = 6876283662470759417L;

    public InvalidDateException() {
        super();
    }

    public InvalidDateException(String message) {
        super(message);
    }

    public InvalidDateException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidDateException(Throwable cause) {
        super(cause);
    }
    
    @SuppressWarnings("rawtypes")
    public static InvalidDateException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        // Builds the message from getName() and name(). For Integer.class it reads
        // "java.lang.Integer is the wrong ConditionMatcher for " plus the type name. A null
        // argument throws NullPointerException.
        return new InvalidDateException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());

    }

}
