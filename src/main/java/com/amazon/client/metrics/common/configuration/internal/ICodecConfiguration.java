package com.amazon.client.metrics.common.configuration.internal;

/**
 * Internal interface for configuring the codec
 *
 */
public interface ICodecConfiguration {

}
