package com.amazon.client.metrics.common.configuration;

import com.amazon.client.metrics.common.configuration.internal.IHttpConfiguration;

/**
 * HTTP configuration that delegates its timeouts to another {@link IHttpConfiguration}
 *
 */
public class HttpConfiguration implements IHttpConfiguration {

    /**
     * The configuration whose timeouts this one returns, given at construction.
     */
    private IHttpConfiguration mDelegateHttpConfiguration;

    public HttpConfiguration(IHttpConfiguration delegateHttpConfiguration) {
        mDelegateHttpConfiguration = delegateHttpConfiguration;
    }

    @Override
    public int getConnectTimeout() {
        // Returns the delegate's value unchanged, with no default or range check.
        return mDelegateHttpConfiguration.getConnectTimeout();
    }

    @Override
    public int getReadTimeout() {
        return mDelegateHttpConfiguration.getReadTimeout();
    }
}
