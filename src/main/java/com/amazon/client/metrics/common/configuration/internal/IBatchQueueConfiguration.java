package com.amazon.client.metrics.common.configuration.internal;

/**
 * Internal interface for configuring the batch queue
 *
 */
public interface IBatchQueueConfiguration {

}
