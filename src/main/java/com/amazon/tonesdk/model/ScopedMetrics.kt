/*
 * Forwards counter, rate-counter and timer records to Metrics, each tagged with one scope string
 * built at construction from the class and method names. Each record is stamped with the current
 * Date as text unless a systemTime is given, and the block form of recordTimer times its block in
 * milliseconds.
 */
package com.amazon.tonesdk.model

import java.util.Date

class ScopedMetrics(private val className: String, private val methodName: String) {

    /**
     * For example "Player" and "play" give "Player.play".
     */
    private val scopedMethodName = "$className.$methodName"

    fun recordCounter(
        metricName: String,
        value: Double,
        systemTime: String = Date().toString(),
        optionalAttributes: Map<String, String>? = null) {
        Metrics.recordCounter(scopedMethodName, metricName, value, systemTime, optionalAttributes)

    }

    fun recordRateCounter(
        metricName: String,
        value: Boolean,
        systemTime: String = Date().toString(),
        optionalAttributes: Map<String, String>? = null) {
        Metrics.recordRateCounter(scopedMethodName, metricName, value, systemTime, optionalAttributes)

    }

    fun recordTimer(
        metricName: String,
        duration: Long,
        systemTime: String = Date().toString(),
        optionalAttributes: Map<String,
                String>? = null) {
        Metrics.recordTimer(scopedMethodName, metricName, duration, systemTime, optionalAttributes)
    }

    // Runs the block and records its wall-clock duration in milliseconds.
    inline fun recordTimer(metricName: String, noinline block: () -> Unit) {
        val startTimeInMs = System.currentTimeMillis()
        block()
        val endTimeInMs = System.currentTimeMillis()
        val timeElapsed = endTimeInMs - startTimeInMs
        // A block that throws skips this line, so nothing is recorded.
        recordTimer(metricName, timeElapsed)
    }
}
