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

/**
 * Bridges accessory metrics into Axle metrics under programName, doing each conversion on
 * coroutineContext.
 */
class DeviceClientMetricsCollector(
    private val axleBridge: Metrics,
    private val programName: String,
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : MetricsCollector, AccessoryMetricsService {

    override fun recordOccurrence(eventName: String, componentName: String, eventOccurred: Boolean, customEntries: Map<String, Any>?) {
        // An occurrence becomes a counter of 1.0 when it happened and 0.0 otherwise, so averages
        // give the occurrence rate.
        recordCounter(eventName, componentName, if (eventOccurred) 1.0 else 0.0, customEntries)
    }

    override fun recordTime(eventName: String, componentName: String, timeIntervalMs: Long, customEntries: Map<String, Any>?) {
        AxleLog.debug("AxleConnectivityMetrics", "Received AMA metric time: $eventName, component: $componentName, timeIntervalMs: $timeIntervalMs, customEntries: $customEntries")
        // Recording is asynchronous: the call returns before the metric is built or recorded, and
        // events launched together may be recorded in any order.
        GlobalScope.launch(coroutineContext) {
            val axleMetrics = axleBridge.createMetricEvent(programName, getAccessoryMetricsServiceMethodName(componentName))
            try {
                axleMetrics.addTimer(eventName, timeIntervalMs)
                // Every custom value is flattened with toString(); a null map adds no entries.
                customEntries?.forEach { entry -> axleMetrics.addString(entry.key, entry.value.toString()) }
                AxleLog.debug("AxleConnectivityMetrics", "Transformed AMA metrics into Axle metrics: $axleMetrics")
            } finally {
                axleBridge.recordMetric(axleMetrics)
            }
        }
    }

    fun recordWarningEvent(errorName: String?, errorTitle: String?, subComponent: String?, throwable: Throwable?) {
        // errorTitle and throwable are not recorded; a null errorName or subComponent throws
        // IllegalArgumentException before anything is launched.
        requireNotNull(errorName) { "Provided errorName should not be null" }
        requireNotNull(subComponent) { "Provided subComponent should not be null" }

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
                axleBridge.recordMetric(axleMetrics)
            }
        }
    }
    
    override fun recordEvent(amaMetricsEvent: MetricsEvent) {
        AxleLog.debug("AxleConnectivityMetrics", "Received AMA metrics: $amaMetricsEvent")
        GlobalScope.launch(coroutineContext) {
            // Whole events are always filed under the fixed method name "Connectivity" rather than
            // a component-based name.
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
         * Builds the method name by prefixing, e.g. "Battery" becomes
         * "AlexaMobileAccessory.Battery".
         */
        fun getAccessoryMetricsServiceMethodName(componentName: String): String {
            return "$SOURCE_NAME_PREFIX$componentName"
        }
    }
}
