// Stand-in for the cloud SDK's client configuration: holds the timeouts and retry policy a client is built with.
package com.amazonaws;

import com.amazonaws.retry.RetryPolicy;

public class ClientConfiguration {
    public static final RetryPolicy DEFAULT_RETRY_POLICY = new RetryPolicy(3);

    private int connectionTimeout = 15000;
    private int socketTimeout = 15000;
    private RetryPolicy retryPolicy = DEFAULT_RETRY_POLICY;

    public ClientConfiguration withConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public ClientConfiguration withSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }

    public ClientConfiguration withRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }
}
