package com.amazon.client.metrics.common.configuration.internal.android;

import com.amazon.client.metrics.common.configuration.internal.IMetricsConfiguration;

/**
 * A platform specific class for Android implementation of
 * {@link com.amazon.client.metrics.common.configuration.internal.IMetricsConfiguration}
 * behavior configuration.
 *
 */
public class AndroidMetricsConfiguration implements IMetricsConfiguration {

}
