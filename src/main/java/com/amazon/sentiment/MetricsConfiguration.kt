/*
 * Holds the metrics flags, plus an optional path and writer.
 */
package com.amazon.sentiment

data class MetricsConfiguration(
        val logMetrics: Boolean,
        val propagateMetrics: Boolean,
        val writeMetrics: Boolean,
        val metricsPath: String?,
        val metricsWriter: WorkflowMetrics?
)
