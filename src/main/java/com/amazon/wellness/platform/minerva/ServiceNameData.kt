package com.amazon.wellness.platform.minerva

/**
 * Both fields are nullable, so a service name may carry no group id or no metrics.
 */
data class ServiceNameData(
    // A nullable Service Minerva Metric Group Id to send the metrics
    val minervaMetricGroupId: String?,
    // Map of metric data for the metrics that will be emitted for this service name
    val metrics: Map<String, MetricsData>?
)
