/*
 * Outcomes of background accessory selection, each reported as one metric event under the
 * background selection method. Reporting CAPABLE_ACCESSORY_EXISTS, for example, adds
 * NoDesiredAccessory 0, CapableAccessoriesDoNotMatch 0 and CapableAccessoryExists 1.
 */
package com.amazon.wellness.connectivity.odc

import com.amazon.wellness.platform.metrics.ServiceMetrics

internal enum class BackgroundAccessorySelectionMetric(val metricName: String) {
    NO_DESIRED_ACCESSORY("NoDesiredAccessory"),

    CAPABLE_ACCESSORIES_DO_NOT_MATCH("CapableAccessoriesDoNotMatch"),

    CAPABLE_ACCESSORY_EXISTS("CapableAccessoryExists");

    // Records one counter per value: 1 for this value, 0 for all others.
    fun reportOccurrenceTo(metrics: ServiceMetrics) {
        val method = MetricConstants.BACKGROUND_SELECTION_METHOD_NAME
        val platformMetrics = metrics.metrics
        val metricEvent = platformMetrics.createMetricEvent(metrics.serviceName, method)
        try {
            values().forEach { metric ->
                val value = if (metric == this) 1.0 else 0.0
                metricEvent.addCounter(metric.metricName, value)
            }
        } finally {
            // Sits in finally, so the event is still recorded even if adding a counter throws.
            platformMetrics.recordMetric(metricEvent, null)
        }
    }
}
