package com.amazon.balsa.error;

/**
 * This exception is thrown when the depth of recursive descent in a selector is exceeded, while parsing, setting values,
 * or getting values.
 */
public class SelectorDepthOverflowException extends AuthorizationException {

    /**
     * No explicit serialVersionUID is declared, so the JVM computes one from the class shape.
     */
    public SelectorDepthOverflowException() {
        super();
    }

    public SelectorDepthOverflowException(String message, Throwable cause) {
        super(message, cause);
    }

    public SelectorDepthOverflowException(String message) {
        super(message);
    }

    public SelectorDepthOverflowException(Throwable cause) {
        super(cause);
    }

}
