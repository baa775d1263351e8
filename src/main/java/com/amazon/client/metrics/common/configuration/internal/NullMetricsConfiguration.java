package com.amazon.client.metrics.common.configuration.internal;

/**
 * A stub implementation of
 * {@link com.amazon.client.metrics.common.configuration.internal.IMetricsConfiguration}
 *
 */
public class NullMetricsConfiguration implements IMetricsConfiguration {

}
