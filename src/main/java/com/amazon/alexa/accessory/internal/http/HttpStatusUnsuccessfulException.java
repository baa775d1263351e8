/*
 * Unchecked exception that keeps an HTTP response status code and puts it in its message, e.g. 404
 * gives "Response has status code: 404".
 */
package com.amazon.alexa.accessory.internal.http;

public class HttpStatusUnsuccessfulException extends RuntimeException {
    private final int statusCode;

    public HttpStatusUnsuccessfulException(final int statusCode) {
        super("Response has status code: " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
