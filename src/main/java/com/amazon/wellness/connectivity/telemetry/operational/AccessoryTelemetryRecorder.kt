/*
 * Declares a suspending sink that records one named metric, with its value, type and accessory
 * attributes.
 */
package com.amazon.wellness.connectivity.telemetry.operational

import com.amazon.wellness.connectivity.metrics.AccessoryAnalyticsAttributes
import com.amazon.wellness.connectivity.telemetry.MetricType

interface AccessoryTelemetryRecorder {
    /**
     * The value is passed as a string whatever the metric type.
     */
    suspend fun recordMetric( metricName: String,
        metricValue: String,
        metricType: MetricType,
        attributes: AccessoryAnalyticsAttributes
    )
}
