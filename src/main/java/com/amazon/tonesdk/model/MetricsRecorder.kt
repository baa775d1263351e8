/*
 * Sink for built metrics, with separate entry points for counters and timers.
 */
package com.amazon.tonesdk.model

interface MetricsRecorder {
    fun recordCounter(metric: Metric)
    fun recordTimer(metric: Metric)
}
