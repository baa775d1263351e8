package com.amazon.client.metrics.common.configuration;

import com.amazon.client.metrics.common.configuration.internal.IHttpConfiguration;

/**
 * HTTP configuration that delegates its timeouts to another {@link IHttpConfiguration}
 *
 */
public class HttpConfiguration implements IHttpConfiguration {

    /**
     * Never assigned here; both getters throw NullPointerException while it is null.
     */
    private IHttpConfiguration mDelegateHttpConfiguration;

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
