package com.amazon.wellness.connectivity.metrics

import com.amazon.alexa.accessory.capabilities.metrics.AccessoryMetric
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.telemetry.MetricType
import com.amazon.wellness.connectivity.telemetry.operational.AccessoryTelemetryRecorder
import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.Metrics

/**
 * Metrics recorder for connectivity.
 *
 * @property metrics metrics client for recording PMET metrics
 * @property serviceName name of the service to use for metric reporting
 * @property analytics analytics client for analytics reporting
 */
class ConnectivityMetricsRecorder(
    private val metrics: Metrics,
    private val serviceName: String,
    private val analytics: Analytics? = null,
    private val firmwareTelemetryRecorder: AccessoryTelemetryRecorder,
    val isStoreBuild: () -> Boolean = { BuildInfo.current().isStoreBuild },
) : MetricsRecorder, AccessoryMetricsRecorder {

    override fun recordCounter(
        methodName: String,
        metricName: String,
        metricValue: Double,
        attributes: Map<String, String>?,
    ) {
        // The counter is written before any attribute dimensions are added.
        recordPmetMetric(methodName, attributes) {
            it.addCounter(metricName, metricValue)
        }
    }

    override fun recordTimer(
        methodName: String,
        metricName: String,
        metricValue: Double,
        attributes: Map<String, String>?,
    ) {
        recordPmetMetric(methodName, attributes) {
            it.addTimer(metricName, metricValue)
        }
    }

    override suspend fun recordAccessoryCounter(
        attributes: AccessoryAnalyticsAttributes,
        methodName: String,
        metricName: String,
        count: Double,
        destinations: Set<AccessoryMetric.Destination>,
    ) {
        // PMET and PINPOINT are checked separately, so one call can feed both, either, or neither;
        // an empty set records nothing.
        if (destinations.contains(AccessoryMetric.Destination.PMET)) {
            recordAccessoryMetric(methodName, attributes) {
                it.addCounter(metricName, count)
            }

            // Publish to stream
            firmwareTelemetryRecorder.recordMetric(
                metricName = metricName,
                metricValue = count.toString(),
                metricType = MetricType.COUNTER,
                attributes = attributes,
            )
        }

        if (destinations.contains(AccessoryMetric.Destination.PINPOINT)) {
            recordAccessoryAnalytic(
                metricName = metricName,
                attributes = attributes,
                values = mapOf("counter" to count.toDouble()),
            )
        }
    }

    override suspend fun recordAccessoryTimer(
        attributes: AccessoryAnalyticsAttributes,
        methodName: String,
        metricName: String,
        duration: Int,
        destinations: Set<AccessoryMetric.Destination>,
    ) {
        if (destinations.contains(AccessoryMetric.Destination.PMET)) {
            recordAccessoryMetric(methodName, attributes) {
                // The whole-number duration becomes a Double for PMET, while the stream gets its
                // integer text, e.g. 250 is sent as "250" there and as 250.0 to PMET.
                it.addTimer(metricName, duration.toDouble())
            }

            // Publish to stream
            firmwareTelemetryRecorder.recordMetric(
                metricName = metricName,
                metricValue = duration.toString(),
                metricType = MetricType.TIMER,
                attributes = attributes,
            )
        }

        if (destinations.contains(AccessoryMetric.Destination.PINPOINT)) {
            recordAccessoryAnalytic(
                metricName = metricName,
                attributes = attributes,
                values = mapOf("timer" to duration.toDouble()),
            )
        }
    }

    /**
     * Creates a new metric event with the client's serviceName and Device Type specific dimensions
     * pre-populated into it before passing it to the client via [addValueTo].
     *
     * First, it creates an event of type "[serviceName].accessory".
     * Then, it populates it with type specific data (timers/counters) via [addValueTo]
     * Then, it prepopulates it with Device Type specific dimensions.
     * Finally, it puts the event to PMET.
     */
    private fun recordAccessoryMetric(
        methodName: String,
        attributes: AccessoryAnalyticsAttributes,
        addValueTo: (MetricEvent) -> Unit
    ) {
        // Accessory events use "<serviceName>.accessory" as the program name, so they stay apart
        // from the plain serviceName events written by recordPmetMetric.
        val event = metrics.createMetricEvent(serviceName + ".accessory", /*eventName=*/methodName)
        try {
            addValueTo(event)

            // Add the fields that are present, excluding deviceDSN if production build
            if (!isStoreBuild() && attributes.accessoryIdentifier != null) {
                event.addString("deviceDSN", attributes.accessoryIdentifier)
            }
            event.addString("device_type_id", attributes.accessoryType)
            // The timestamp comes from the attributes and is stored as a string dimension, not
            // taken from the time of recording.
            event.addString("Timestamp", attributes.timestamp.toString())
            event.addString("FirmwareVersion", attributes.accessoryFirmwareVersion)

            // Pull out and add any arbitrary metric attributes
            val accessoryDimensionAttributes = attributes.accessoryDimensionAttributes
            // Only dimension keys starting with "metricValue" are copied; every other accessory
            // dimension is left off the PMET event.
            accessoryDimensionAttributes.orEmpty()
                .filterKeys { it.startsWith("metricValue") }
                .forEach {
                    event.addString(it.key, it.value)
                }
        } finally {
            // Inside finally, so the event is still recorded if the value callback or a dimension
            // write throws; it may then lack some dimensions, and the exception still propagates.
            metrics.recordMetric(event)
        }
    }

    /**
     * Creates a new pinpoint analytic with the pre-populated Device Type specific dimensions
     *
     * First, it pre-populates Device Type specific dimensions into attributes
     * Then, it creates event
     * Finally, it puts the event metric to Pinpoint
     */
    internal suspend fun recordAccessoryAnalytic(
        metricName: String,
        attributes: AccessoryAnalyticsAttributes,
        values: Map<String, Double>
    ) {
        // With no analytics client this does nothing, so PINPOINT destinations are dropped
        // silently.
        analytics?.logEventSuspend(
            eventName = metricName,
            attributes = attributes.analyticsAttributes().mapNotNull { (key, value) -> value?.let { key to it } }.toMap(),
            metrics = values
        )
    }

    private fun recordPmetMetric(
        methodName: String,
        attributes: Map<String, String>?,
        addValueTo: (MetricEvent) -> Unit
    ) {
        val event = metrics.createMetricEvent(serviceName, /*eventName=*/methodName)
        try {
            addValueTo(event)
            // A null attribute map adds no dimensions; the event is still recorded with only the
            // value callback's data.
            attributes?.forEach { (key, value) ->
                event.addString(key, value)
            }
        } finally {
            metrics.recordMetric(event)
        }
    }
}
