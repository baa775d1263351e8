package com.amazon.tonesdk.jni

import android.content.Context
import com.amazon.sentiment.common.InvokedFromRust
import com.amazon.tonesdk.model.ScopedMetrics

/**
 * A class helper for MetricsWriter FFI
 *
 * @param context the Android application context
 * @param metricClassName the valid name java class for metric emission
 * @param metricMethod the valid name of metric emitting method
 */
class WorkflowMetrics(
    context: Context,
    private val metricClassName: String,
    private val metricMethod: String
) {
    /**
     * Record [MetricsCounter] and [MetricsTimer] through a [ScopedMetrics]
     *
     * @param counters the array of counter data
     * @param timers the array of timer data
     */
    @InvokedFromRust
    fun recordMetrics(counters: Array<MetricsCounter>, timers: Array<MetricsTimer>) {
        // A fresh ScopedMetrics is created for every batch that Rust sends.
        val metrics = ScopedMetrics(metricClassName, metricMethod)

        // Timers are recorded before counters.
        timers.forEach { timer ->
            metrics.recordTimer(timer.name, timer.duration, timer.systime)
        }

        counters.forEach { counter ->
            metrics.recordCounter(counter.name, counter.value, counter.systime)
        }
    }

    /**
     * Fields are filled from Rust, so names, types and order must match the native side.
     */
    @InvokedFromRust
    data class MetricsCounter(
        val name: String,
        val value: Double,
        val systime: String
    )

    @InvokedFromRust
    data class MetricsTimer(
        val name: String,
        val duration: Long,
        val systime: String
    )
}
