/*
 * Abstract checked root of the exceptions in this package. It carries a displayable-message flag
 * that starts false and can only be turned on through the protected setter or through
 * makeReadable.
 */
package com.amazon.balsa.error;

public abstract class BalsaException extends Exception {
    private static final long serialVersionUID = -3877743070940136482L;
    /**
     * Not transient, so the flag is kept when the exception is serialized.
     */
    protected boolean displayableErrorMessage = false;

    public BalsaException() {
    }
    
    public BalsaException(String message) {
        super(message);
    }
    
    public BalsaException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public BalsaException(Throwable cause) {
        super(cause);
    }
    
    public boolean isDisplayableErrorMessage() {
        return displayableErrorMessage;
    }

    protected void setDisplayableErrorMessage(boolean displayableErrorMessage) {
        this.displayableErrorMessage = displayableErrorMessage;
    }
    
    /**
     * Return a modified exception based on what was given, but set the displayable error message flag.
     */
    public static <T extends BalsaException> T makeReadable(T e) {
        // Changes the given instance in place and returns that same object. The generic return
        // keeps the caller's concrete type, so "throw makeReadable(new InvalidDateException(msg))"
        // still throws an InvalidDateException. A null argument throws NullPointerException.
        e.setDisplayableErrorMessage(true);
        return e;
    }
}
