package com.amazon.client.metrics.common.configuration;

/**
 * Top level interface for configuring the Metrics batch pipeline behavior
 *
 */
public interface BatchPipelineConfiguration {
}
