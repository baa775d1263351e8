/*
 * Outcomes of foreground accessory selection, reported as one event under the foreground selection
 * method. Reporting NO_ELIGIBLE_ACCESSORIES adds NoEligibleAccessories 1 and
 * SomeEligibleAccessories 0, so every event carries both counters.
 */
package com.amazon.wellness.connectivity.odc

import com.amazon.wellness.platform.metrics.ServiceMetrics

internal enum class ForegroundAccessorySelectionMetric(val metricName: String) {
    NO_ELIGIBLE_ACCESSORIES("NoEligibleAccessories"),

    SOME_ELIGIBLE_ACCESSORIES("SomeEligibleAccessories");

    // Records one counter per value: 1 for this value, 0 for all others.
    fun reportOccurrenceTo(metrics: ServiceMetrics) {
        val method = MetricConstants.FOREGROUND_SELECTION_METHOD_NAME
        val platformMetrics = metrics.metrics
        val metricEvent = platformMetrics.createMetricEvent(metrics.serviceName, method)
        try {
            values().forEach { metric ->
                val value = if (metric == this) 1.0 else 0.0
                metricEvent.addCounter(metric.metricName, value)
            }
        } finally {
            // Records the event even when adding a counter throws.
            platformMetrics.recordMetric(metricEvent, null)
        }
    }
}
