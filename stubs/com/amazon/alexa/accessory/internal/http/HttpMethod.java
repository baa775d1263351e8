// Stand-in for the accessory SDK's HttpMethod: the methods of its HTTP requests.
package com.amazon.alexa.accessory.internal.http;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
