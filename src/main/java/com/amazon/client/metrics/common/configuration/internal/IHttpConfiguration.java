package com.amazon.client.metrics.common.configuration.internal;

/**
 * Both timeouts are plain ints; the interface sets no unit or range.
 */
public interface IHttpConfiguration {

    /**
     * @return The connect timeout
     */
    public int getConnectTimeout();

    /**
     * @return The read timeout
     */
    public int getReadTimeout();

}
