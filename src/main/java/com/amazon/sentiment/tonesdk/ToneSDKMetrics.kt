/*
 * Adapts metrics reported by ToneSDK to the app's Metrics: each call creates an event named
 * serviceName.methodName, adds one counter or timer holding the value as a Double, and records it
 * at once.
 */
package com.amazon.sentiment.tonesdk

import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.tonesdk.model.Metric
import com.amazon.tonesdk.model.MetricsRecorder

object ToneSDKMetrics : MetricsRecorder {
    override fun recordCounter(metric: Metric) {
        val metricEvent =
            Metrics.createEvent(metric.serviceName + "." + metric.methodName)
        metricEvent.addCounter(metric.metricName, metric.value.toDouble())
        Metrics.recordEvent(metricEvent)
    }

    override fun recordTimer(metric: Metric) {
        val metricEvent =
            Metrics.createEvent(metric.serviceName + "." + metric.methodName)
        metricEvent.addTimer(metric.metricName, metric.value.toDouble())
        Metrics.recordEvent(metricEvent)
    }
}
