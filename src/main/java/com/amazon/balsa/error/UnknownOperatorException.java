/*
 * Signals policy conditions given in a form that is not supported. It extends BalsaException
 * directly, so it falls outside the authorization and evaluation handlers.
 */
package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

/**
 * Indicates that the policy provides the conditions in a manner that is not supported.
 */
public class UnknownOperatorException extends BalsaException {

    private static final long serialVersionUID = 7774144230719980711L;

    public UnknownOperatorException() {
        super();
    }

    public UnknownOperatorException(String message) {
        super(message);
    }

    public UnknownOperatorException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnknownOperatorException(Throwable cause) {
        super(cause);
    }

    @SuppressWarnings("rawtypes")
    public static UnknownOperatorException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        // For String.class the message reads "java.lang.String is the wrong ConditionMatcher for "
        // plus conditionType.name(). Null for either argument throws NullPointerException instead
        // of returning an exception.
        return new UnknownOperatorException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());
    }
}
