/*
 * Turns one accessory metric value into a timer recording. The metric name is fixed when the
 * handler is built, and the value, the accessory attributes and the given destinations pass
 * through to recordAccessoryTimer. Both the debug log and the error log use the tag that
 * SubscriptionManager also uses.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.capabilities.metrics.AccessoryMetric
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.metrics.AccessoryAnalyticsAttributes
import com.amazon.wellness.connectivity.metrics.AccessoryMetricsRecorder

/**
 * MetricsHandler that records integer-valued timer metrics through the AccessoryMetricsRecorder.
 * Metrics without an integer value are logged and ignored.
 */
internal class TimerMetricsHandler(val metricName: String) : MetricsHandler {
    override suspend fun handle(
        attributes: AccessoryAnalyticsAttributes,
        metricValue: AccessoryMetric.Value,
        metricsRecorder: AccessoryMetricsRecorder,
        logger: Logger,
        destinations: Set<AccessoryMetric.Destination>,
    ) {
        if (metricValue.isInteger) {
            val value = metricValue.integer
            logger.debug(SUB_MAN_LOG_TAG, "Recording accessory timer for metric $metricName of $value with timestamp ${attributes.timestamp} from ${attributes.accessoryName} running firmware version ${attributes.accessoryFirmwareVersion}")
            // The !! makes this throw when the attributes carry no accessory type, so no timer is
            // recorded in that case.
            metricsRecorder.recordAccessoryTimer(
                attributes, attributes.accessoryType!!, metricName, value, destinations,
            )
        } else {
            // This case logs and returns normally instead of throwing, so the caller goes on
            // without a recording.
            logger.error(
                SUB_MAN_LOG_TAG,
                "Ignoring timer metric $metricName missing integer value $metricValue from ${attributes.accessoryName}"
            )
        }
    }
}
