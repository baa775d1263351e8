package com.amazon.tonesdk.jni

/**
 * Metrics configuration
 *
 * @param logMetrics bit indicator for log metrics generation
 * @param propagateMetrics bit indicator for metrics propagation to the higher level client process
 * @param writeMetrics bit indicator to propagate metrics from ToneCore to ToneSdk
 * @param metricsPath the path where metrics will be written
 * @param metricsWriter [WorkflowMetrics] metrics writer
 */
data class MetricsConfiguration(
    val logMetrics: Boolean,
    val propagateMetrics: Boolean,
    val writeMetrics: Boolean,
    val metricsPath: String?,
    val metricsWriter: WorkflowMetrics?
)
