package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

/**
 * Indicates that the given input did not match a valid IP, ie. the input is neither a properly formatted IPv4 or IPv6.
 */
public class InvalidIPException extends BalsaException {

    private static final long serialVersionUID = -8609437812833863740L;

    public InvalidIPException() {
        super();
    }

    public InvalidIPException(String message) {
        super(message);
    }

    public InvalidIPException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidIPException(Throwable cause) {
        super(cause);
    }
    
    /**
     * The message reuses the shared "wrong ConditionMatcher" wording rather than describing an
     * invalid IP. A null clazz or conditionType throws NullPointerException.
     */
    @SuppressWarnings("rawtypes")
    public static InvalidIPException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        return new InvalidIPException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());

    }

}
