/*
 * Declares a suspending recorder for accessory counters and timers. Each call takes
 * AccessoryAnalyticsAttributes together with a set of AccessoryMetric destinations.
 */
package com.amazon.wellness.connectivity.metrics

import com.amazon.alexa.accessory.capabilities.metrics.AccessoryMetric

interface AccessoryMetricsRecorder {
    suspend fun recordAccessoryCounter(
        attributes: AccessoryAnalyticsAttributes,
        methodName: String,
        metricName: String,
        count: Double,
        destinations: Set<AccessoryMetric.Destination>
    )

    /**
     * Timers take an Int duration, whereas counters take a Double count.
     */
    suspend fun recordAccessoryTimer(
        attributes: AccessoryAnalyticsAttributes,
        methodName: String,
        metricName: String,
        duration: Int,
        destinations: Set<AccessoryMetric.Destination>
    )
}
