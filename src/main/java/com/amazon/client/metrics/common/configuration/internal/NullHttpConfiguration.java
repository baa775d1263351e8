package com.amazon.client.metrics.common.configuration.internal;

/**
 * A class to hold the default values for {@link IHttpConfiguration}
 *
 */
public class NullHttpConfiguration implements IHttpConfiguration {

    /**
     * Always returns 0 as the default connect timeout.
     */
    @Override
    public int getConnectTimeout() {
        return 0;
    }

    /**
     * Always returns 0 as the default read timeout.
     */
    @Override
    public int getReadTimeout() {
        return 0;
    }

}
