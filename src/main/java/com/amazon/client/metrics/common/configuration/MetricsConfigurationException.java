package com.amazon.client.metrics.common.configuration;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class MetricsConfigurationException extends Exception {

    /**
     * Construct an exception from a string message
     *
     * @param errorMessage The message to associate with the exception
     */
    public MetricsConfigurationException(String errorMessage) {
        // Only the message is kept; no cause is attached.
        super(errorMessage);
    }
}
