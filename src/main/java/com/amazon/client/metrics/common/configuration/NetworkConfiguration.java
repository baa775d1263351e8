package com.amazon.client.metrics.common.configuration;

/**
 * Top level interface for configuring the Metrics network behavior
 *
 */
public interface NetworkConfiguration {
}
