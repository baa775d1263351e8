package com.amazon.wellness.connectivity.telemetry.operational

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.metrics.AccessoryAnalyticsAttributes
import com.amazon.wellness.connectivity.telemetry.MetricType

/**
 * A [AccessoryTelemetryRecorder] implementation that does nothing.
 */
public class NoOpsTelemetryRecorder(logger: Logger) : AccessoryTelemetryRecorder {

    /**
     * Logs under the same "FirmwareTelemetry" scope as the queue processor, so its messages group
     * with the uploader's.
     */
    private val logger: ScopedLogger = ScopedLogger(logger, "FirmwareTelemetry", "NoOpsTelemetryRecorder")

    override suspend fun recordMetric(
        metricName: String,
        metricValue: String,
        metricType: MetricType,
        attributes: AccessoryAnalyticsAttributes
    ) {
        // Every call logs at info level, once per metric, even though nothing is recorded. All
        // arguments are ignored.
        logger.info("NoOpsTelemetryRecorder is used, nothing will be recorded.")
    }
}
