// Stand-in for the client metrics library's HTTP settings: connect and read timeouts.
package com.amazon.client.metrics.thirdparty.configuration;

public class HttpConfiguration {
    private final int connectTimeout;
    private final int readTimeout;

    public HttpConfiguration(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
