/*
 * Deprecated checked exception for initialization problems. Its factory builds a message that
 * names a matcher class and a condition type.
 */
package com.amazon.balsa.error;

import com.amazon.balsa.proto.Balsa;

@Deprecated
public class BalsaInitializationException extends BalsaException {

    private static final long serialVersionUID = -736115600776824573L;

    public BalsaInitializationException() {
        super();
    }

    public BalsaInitializationException(String message) {
        super(message);
    }

    public BalsaInitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public BalsaInitializationException(Throwable cause) {
        super(cause);
    }

    @SuppressWarnings("rawtypes")
    public static BalsaInitializationException forClassAndType(Class clazz, Balsa.ConditionType conditionType) {
        // For String.class the message is "java.lang.String is the wrong ConditionMatcher for "
        // followed by conditionType.name(). A null class or type throws NullPointerException here.
        return new BalsaInitializationException(
                clazz.getName() +
                " is the wrong ConditionMatcher for " +
                conditionType.name());
    }
}
