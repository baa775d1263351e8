package com.amazon.wellness.connectivity.metrics

import com.amazon.alexa.accessory.metrics.MetricsEvent
import com.amazon.client.metrics.thirdparty.MetricEvent

// Constants.
private const val SOURCE_NAME = "Connectivity"
private const val TAG = "AxleConnectivityMetrics"

// Set of eventNames that also get a counter of their own.
private val EVENT_NAMES_WHITELIST_FOR_ADDITIONAL_COUNTERS =
        hashSetOf(
                "AccessoryConnectionClosed",
                "AccessoryConnectionError",
                "AccessoryConnectionOpened",
                "firmwareUpdateApplied",
                "firmwareUpdateFailed",
        )

/**
 * Copies attributes from **MetricsEvent** to **MetricEvent** of _axle-metrics_lib_. For select
 * eventNames, an eventName counter is added as well.
 *
 * @param axleMetricEvent is the event from _axle-metrics_lib_
 */
internal fun MetricsEvent.copyToAxle(axleMetricEvent: MetricEvent) {
    // Holds the keys already written as counters, so the eventName counter added below never
    // duplicates one of them.
    val eventNamesAdded = mutableSetOf<String>()

    // Counters
    for (counterEntry in counterEntries) {
        // Counter values are narrowed to Int here, so any fractional part is dropped before it
        // reaches the axle event.
        axleMetricEvent.addCounter(counterEntry.key, counterEntry.value.toInt())
        eventNamesAdded.add(counterEntry.key)
    }

    // Timers
    for (timerEntry in timerEntries) {
        axleMetricEvent.addTimer(timerEntry.key, timerEntry.value.toDouble())
    }

    // Strings
    for (stringEntry in stringEntries) {
        // Null or empty string values are skipped, so the axle event never carries a blank string
        // attribute.
        if (stringEntry.value.isNullOrEmpty()) {
            continue
        }
        axleMetricEvent.addString(stringEntry.key, stringEntry.value)
    }

    // Required tags
    axleMetricEvent.addString("eventDate", eventDate.toString())

    // Duplicate the eventName as a counter for some events.
    val eventName = eventName
    axleMetricEvent.addString("eventName", eventName)
    // Only the listed event names get an extra counter of 1, for example "firmwareUpdateFailed"
    // with no counter entry of the same name.
    if (eventName in EVENT_NAMES_WHITELIST_FOR_ADDITIONAL_COUNTERS) {
        // Only if the given eventName is not already part of the counterEntries.
        if (!eventNamesAdded.contains(eventName)) {
            axleMetricEvent.addCounter(eventName, 1.0)
        }
    }
}
