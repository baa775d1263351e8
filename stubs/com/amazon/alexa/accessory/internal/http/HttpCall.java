// Stand-in for the accessory SDK's HttpCall: one call of an HttpRequest; there is no network here, so it only
// holds its request.
package com.amazon.alexa.accessory.internal.http;

public class HttpCall {
    private final HttpRequest request;

    HttpCall(HttpRequest request) {
        this.request = request;
    }

    public HttpRequest getRequest() {
        return request;
    }
}
