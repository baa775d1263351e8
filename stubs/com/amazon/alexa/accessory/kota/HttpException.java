// Stand-in for the accessory SDK's HttpException: the update service answered with an unsuccessful HTTP status.
package com.amazon.alexa.accessory.kota;

public class HttpException extends Exception {
    private final int statusCode;

    public HttpException(int statusCode) {
        super("HTTP status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
