/*
 * Turns accessory metrics calls into events on the Metrics bridge and records each one from a
 * coroutine launched on GlobalScope, so every call returns before its metric is recorded.
 * recordOccurrence, recordWarningEvent and recordCriticalEvent all end in recordCounter.
 * recordCounter and recordTime each build one event for the prefixed component name and add one
 * value plus the custom entries. recordEvent builds a "Connectivity" event and fills it through
 * copyToAxle. The overloads taking ownerId log a warning, ignore the id and delegate to the plain
 * versions.
 */
package com.amazon.wellness.connectivity.metrics

import com.amazon.alexa.accessory.metrics.AccessoryMetricsService
import com.amazon.alexa.accessory.metrics.MetricsCollector
import com.amazon.alexa.accessory.metrics.MetricsEvent
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.Metrics
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.amazon.client.metrics.thirdparty.MetricEvent

/**
 * coroutineContext defaults to Dispatchers.Default, and every launch below uses it; this class
 * imposes no ordering between metrics recorded by separate calls.
 */
class DeviceClientMetricsCollector(
    private val axleBridge: Metrics,
    private val programName: String,
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : MetricsCollector, AccessoryMetricsService {

    override fun recordOccurrence(eventName: String, componentName: String, eventOccurred: Boolean, customEntries: Map<String, Any>?) {
        // A false occurrence is still recorded, as a counter of 0.0 rather than being skipped.
        recordCounter(eventName, componentName, if (eventOccurred) 1.0 else 0.0, customEntries)
    }

    override fun recordTime(eventName: String, componentName: String, timeIntervalMs: Long, customEntries: Map<String, Any>?) {
        AxleLog.debug("AxleConnectivityMetrics", "Received AMA metric time: $eventName, component: $componentName, timeIntervalMs: $timeIntervalMs, customEntries: $customEntries")
        GlobalScope.launch(coroutineContext) {
            // The method name is the component prefixed with SOURCE_NAME_PREFIX, e.g.
            // componentName "Ota" gives "AlexaMobileAccessory.Ota".
            val axleMetrics = axleBridge.createMetricEvent(programName, getAccessoryMetricsServiceMethodName(componentName))
            try {
                axleMetrics.addTimer(eventName, timeIntervalMs)
                // Every custom value is stored as its toString form, e.g. the Int 5 becomes "5"; a
                // null map adds nothing.
                customEntries?.forEach { entry -> axleMetrics.addString(entry.key, entry.value.toString()) }
                AxleLog.debug("AxleConnectivityMetrics", "Transformed AMA metrics into Axle metrics: $axleMetrics")
            } finally {
                // Recording in finally sends the event even if adding the timer or converting an
                // entry throws; the exception still escapes the coroutine afterwards.
                axleBridge.recordMetric(axleMetrics)
            }
        }
    }

    fun recordWarningEvent(errorName: String?, errorTitle: String?, subComponent: String?, throwable: Throwable?) {
        // requireNotNull throws IllegalArgumentException before any coroutine is launched, and
        // smart-casts both values to non-null String for the call below.
        requireNotNull(errorName) { "Provided errorName should not be null" }
        requireNotNull(subComponent) { "Provided subComponent should not be null" }

        // An empty map means the event carries only the counter of 1.0 under errorName.
        recordOccurrence(errorName, subComponent, true, mutableMapOf())
    }

    override fun recordCriticalEvent(
        errorName: String?,
        errorTitle: String?,
        subComponent: String?,
        throwable: Throwable?
    ) {
        requireNotNull(errorName) { "Provided errorName should not be null" }
        requireNotNull(subComponent) { "Provided subComponent should not be null" }
        // Handled the same way as recordWarningEvent: a counter of 1.0 under errorName, filed
        // under the subComponent.
        recordOccurrence(errorName, subComponent, true, mutableMapOf())
    }

    override fun recordCounter(eventName: String, componentName: String, counter: Double, customEntries: Map<String, Any>?) {
        AxleLog.debug("AxleConnectivityMetrics", "Received AMA metric event: $eventName, component: $componentName, counter: $counter, customEntries: $customEntries")
        GlobalScope.launch(coroutineContext) {
            val axleMetrics = axleBridge.createMetricEvent(programName, getAccessoryMetricsServiceMethodName(componentName))
            try {
                axleMetrics.addCounter(eventName, counter)
                customEntries?.forEach { entry -> axleMetrics.addString(entry.key, entry.value.toString()) }
                AxleLog.debug("AxleConnectivityMetrics", "Transformed AMA metrics into Axle metrics: $axleMetrics")
            } finally {
                // As in recordTime, the event is recorded even if building it failed partway.
                axleBridge.recordMetric(axleMetrics)
            }
        }
    }
    
    override fun recordEvent(amaMetricsEvent: MetricsEvent) {
        AxleLog.debug("AxleConnectivityMetrics", "Received AMA metrics: $amaMetricsEvent")
        GlobalScope.launch(coroutineContext) {
            // Unlike the other calls, this method name is a fixed literal and gets no prefix.
            val axleMetrics = axleBridge.createMetricEvent(programName, "Connectivity")
            try {
                amaMetricsEvent.copyToAxle(axleMetrics)
                AxleLog.debug("AxleConnectivityMetrics", "Transformed AMA metrics into Axle metrics: $axleMetrics")
            } finally {
                axleBridge.recordMetric(axleMetrics)
            }
        }
    }

    // The overloads taking an owner id fall back to the plain reporting calls.
    fun recordOccurrence(eventName: String, componentName: String, eventOccurred: Boolean, customEntries: Map<String, Any>?, ownerId: String?) {
        // ownerId is not passed on; the metric is recorded exactly as by the overload without it.
        AxleLog.warn("AxleConnectivityMetrics", "Metrics reporting via this API is not supported yet. We are defaulting to legacymetrics reporting.")
        recordOccurrence(eventName, componentName, eventOccurred, customEntries)
    }

    fun recordCounter(eventName: String, componentName: String, counter: Double, customEntries: Map<String, Any>?, ownerId: String?) {
        AxleLog.warn("AxleConnectivityMetrics", "Metrics reporting via this API is not supported yet. We are defaulting to legacymetrics reporting.")
        recordCounter(eventName, componentName, counter, customEntries)
    }

    fun recordTime(eventName: String, componentName: String, timeIntervalMs: Long, customEntries: Map<String, Any>?, ownerId: String?) {
        AxleLog.warn("AxleConnectivityMetrics", "Metrics reporting via this API is not supported yet. We are defaulting to legacymetrics reporting.")
        recordTime(eventName, componentName, timeIntervalMs, customEntries)
    }

    fun recordWarningEvent(errorName: String?, errorTitle: String?, subComponent: String?, throwable: Throwable?, ownerId: String?) {
        AxleLog.warn("AxleConnectivityMetrics", "Metrics reporting via this API is not supported yet. We are defaulting to legacymetrics reporting.")
        recordWarningEvent(errorName, errorTitle, subComponent, throwable)
    }

    fun recordCriticalEvent(errorName: String?, errorTitle: String?, subComponent: String?, throwable: Throwable?, ownerId: String?) {
        AxleLog.warn("AxleConnectivityMetrics", "Metrics reporting via this API is not supported yet. We are defaulting to legacymetrics reporting.")
        recordCriticalEvent(errorName, errorTitle, subComponent, throwable)
    }

    companion object {
        private const val SOURCE_NAME_PREFIX = "AlexaMobileAccessory."
        /**
         * Public on the companion, so other code can compute the same prefixed name used when
         * events are created.
         */
        fun getAccessoryMetricsServiceMethodName(componentName: String): String {
            return "$SOURCE_NAME_PREFIX$componentName"
        }
    }
}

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
    // Holds the counter keys already added, so the eventName counter below is not added a second
    // time.
    val eventNamesAdded = mutableSetOf<String>()

    // Counters
    for (counterEntry in counterEntries) {
        // The value is added through toInt, unlike the Double passed by recordCounter.
        axleMetricEvent.addCounter(counterEntry.key, counterEntry.value.toInt())
        eventNamesAdded.add(counterEntry.key)
    }

    // Timers
    for (timerEntry in timerEntries) {
        axleMetricEvent.addTimer(timerEntry.key, timerEntry.value.toDouble())
    }

    // Strings
    for (stringEntry in stringEntries) {
        // Null or empty strings are dropped, so a key whose value is "" never reaches the event.
        if (stringEntry.value.isNullOrEmpty()) {
            continue
        }
        axleMetricEvent.addString(stringEntry.key, stringEntry.value)
    }

    // Required tags
    axleMetricEvent.addString("eventDate", eventDate.toString())

    // Duplicate the eventName as a counter for some events.
    val eventName = eventName
    // The eventName is always added as a string tag, whether or not it is in the set.
    axleMetricEvent.addString("eventName", eventName)
    // Example: eventName "AccessoryConnectionOpened" with no counter entry of that key gets a
    // counter of 1.0. If counterEntries already held that key, its own value stands and no second
    // counter is added.
    if (eventName in EVENT_NAMES_WHITELIST_FOR_ADDITIONAL_COUNTERS) {
        // Only if the given eventName is not already part of the counterEntries.
        if (!eventNamesAdded.contains(eventName)) {
            axleMetricEvent.addCounter(eventName, 1.0)
        }
    }
}
