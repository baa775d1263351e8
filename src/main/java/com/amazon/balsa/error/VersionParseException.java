/*
 * Checked BalsaException for version parsing failures. It has the four standard constructors and
 * no factory method.
 */
package com.amazon.balsa.error;

public class VersionParseException extends BalsaException {

    private static final long serialVersionUID = -2784441245198030414L;
    
    public VersionParseException() {
    }
    
    public VersionParseException(String message) {
        super(message);
    }
    
    public VersionParseException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public VersionParseException(Throwable cause) {
        super(cause);
    }
}
