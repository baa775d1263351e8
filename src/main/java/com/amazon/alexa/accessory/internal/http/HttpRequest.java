package com.amazon.alexa.accessory.internal.http;

import com.amazon.alexa.accessory.internal.util.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Request data for an arbitrary HTTP call, configured through a Java-style builder.
 */
public class HttpRequest {
    /**
     * Builder factory as an instance
     */
    private static HttpRequestBuilderFactory builderFactory = new HttpRequestBuilderFactory();
    /**
     * Request headers
     */
    private final Map<String, String> headers;
    /**
     * HTTP method, defaults to GET
     */
    private final HttpMethod method;
    /**
     * Absolute URL to send a request to
     */
    private final String url;
    /**
     * Some kind of content body for methods that support such functionality.
     * {@code null} if no content body was configured.
     */
    private final HttpBody body;
    /**
     * SslSocketFactory to override the one used by the callers
     */
    private final SSLSocketFactory sslSocketFactory;

    /**
     * Takes the builder's fields as they are, so requests only come through build(), which has
     * already replaced a null method and null headers; equals and hashCode depend on that.
     */
    HttpRequest(final Builder builder) {
        headers = builder.headers;
        method = builder.method;
        url = builder.url;
        body = builder.body;
        sslSocketFactory = builder.sslSocketFactory;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasBody() {
        return body != null;
    }

    public HttpBody getBody() {
        return body;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * Empty immutable map when no header was added; otherwise the builder's own HashMap, so adding
     * a header to a builder that was already built also shows up here.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * Create a call to perform this request. Every invocation returns a new call.
     *
     * @return new instance of {@link HttpCall}
     */
    public HttpCall newCall() {
        return new HttpCall(this);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (o == null || HttpRequest.class != o.getClass()) {
            return false;
        }

        final HttpRequest that = (HttpRequest) o;

        // Header order plays no part, as map equality compares entries only; the socket factory is
        // left out, so requests that differ only in it are equal.
        if (!headers.equals(that.headers)) {
            return false;
        }
        if (method != that.method) {
            return false;
        }
        if (!url.equals(that.url)) {
            return false;
        }

        return body != null ? body.equals(that.body) : that.body == null;
    }

    @Override
    public int hashCode() {
        int result = headers.hashCode();
        // Method and url are never null after build(), so only the body needs a null check here.
        result = 31 * result + method.hashCode();
        result = 31 * result + url.hashCode();
        result = 31 * result + (body != null ? body.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The socket factory is left out of the text.
        return "HttpRequest{" + "headers=" + headers + ", method=" + method + ", url='" + url + '\'' + ", body=" + body
                + '}';
    }

    /**
     * Create {@link Builder}
     *
     * @return new instance of {@link Builder}
     */
    public static Builder createBuilder() {
        // Goes through the static factory instance, not the private constructor, so builder
        // creation can be swapped in one place.
        return builderFactory.createBuilder();
    }

    /**
     * Builder to create {@code HttpRequest} instances, Java-style
     */
    public static class Builder {
        /**
         * Headers to set explicitly to a client
         */
        Map<String, String> headers;
        /**
         * HTTP method to use on this request
         */
        HttpMethod method;
        /**
         * Absolute URL to send a request to
         */
        String url;
        /**
         * Some kind of a content to send as the HTTP body
         */
        HttpBody body;
        /**
         * Custom sslSocketFactory. Optional.
         */
        SSLSocketFactory sslSocketFactory;

        private Builder() {
        }

        /**
         * Add given header to the request to build
         *
         * @param key   Name of the HTTP header to add
         * @param value String value to assign to the header
         * @return this builder instance
         */
        public Builder header(final String key, final String value) {
            // Created lazily so a request with no headers ends up with the shared empty map. A
            // second value for the same key replaces the first.
            if (headers == null) {
                headers = new HashMap<>();
            }

            headers.put(key, value);
            return this;
        }

        /**
         * Set the HTTP method to the request to build
         *
         * @param method one of {@code HttpMethod} sent to server as the request method
         * @return this builder instance
         */
        public Builder method(final HttpMethod method) {
            this.method = method;
            return this;
        }

        /**
         * Set the absolute URL of the request to build
         *
         * @param url absolute URL to send the request to
         * @return this builder instance
         */
        public Builder url(final String url) {
            this.url = url;
            return this;
        }

        /**
         * Set the content body
         *
         * @param body data to send as the HTTP body
         * @return this builder instance
         */
        public Builder body(final HttpBody body) {
            this.body = body;
            return this;
        }

        /**
         * Create new instance of {@code HttpRequest} using configured properties
         *
         * @return new instance of {@code HttpRequest}
         */
        public HttpRequest build() {
            // Only the url is required; the absolute-URL rule is not checked here.
            Preconditions.notNull(url, "url");

            // A missing method becomes GET when the request is built.
            if (method == null) {
                method = HttpMethod.GET;
            }

            // Keeps getHeaders() and equals() from ever seeing null.
            if (headers == null) {
                headers = Collections.emptyMap();
            }

            return new HttpRequest(this);
        }
    }

    public static class HttpRequestBuilderFactory {
        public Builder createBuilder() {
            return new Builder();
        }
    }
}
