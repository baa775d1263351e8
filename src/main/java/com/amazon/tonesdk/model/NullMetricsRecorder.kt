package com.amazon.tonesdk.model

/**
 * Used when the client doesn't supply its own implementation
 */
class NullMetricsRecorder : MetricsRecorder {
    /**
     * Both methods discard the metric; this is the default recorder in Metrics.
     */
    override fun recordCounter(metric: Metric) {
    }

    override fun recordTimer(metric: Metric) {
    }
}
