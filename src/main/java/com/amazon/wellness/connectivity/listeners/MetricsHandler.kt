package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.capabilities.metrics.AccessoryMetric
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.metrics.AccessoryAnalyticsAttributes
import com.amazon.wellness.connectivity.metrics.AccessoryMetricsRecorder
import com.amazon.wellness.connectivity.metrics.PINPOINT_METRICS_INCLUSIONLIST

/**
 * Handles one metric value for an accessory; the recorder and logger are passed per call rather
 * than held, and destinations names where the value may be sent.
 */
internal interface MetricsHandler {
    suspend fun handle(
        attributes: AccessoryAnalyticsAttributes,
        metricValue: AccessoryMetric.Value,
        metricsRecorder: AccessoryMetricsRecorder,
        logger: Logger,
        destinations: Set<AccessoryMetric.Destination>,
    )
}

/**
 * The handlers of the metrics that a device reports by key alone, without a type: the device
 * metrics that the app knows ([PINPOINT_METRICS_INCLUSIONLIST]), each recorded as a counter.
 */
internal object MetricsHandlerMap {
    fun getMetricsHandler(key: String): MetricsHandler? =
        if (key in PINPOINT_METRICS_INCLUSIONLIST) CounterMetricsHandler(key) else null
}
