/*
 * Creates one metric event per call, named by the fixed service name and the given method, passes
 * it to a block, and records it through Metrics in a finally, so it is recorded even when the
 * block throws. preciselyDecorate and decorate also add SuccessRate, error counters and a Time
 * timer, while event and withMetricEvent only create and record. publishMetric goes through
 * decorate.
 */
package com.amazon.wellness.platform.metrics

import android.os.SystemClock

import com.amazon.client.metrics.thirdparty.MetricEvent

import java.util.Date
import java.util.concurrent.TimeUnit

class ServiceMetrics(
    val metrics: Metrics,
    val serviceName: String,
) {

    fun bindMethodName(methodName: String) = BoundServiceMetrics(
        serviceMetrics = this,
        methodName = methodName
    )

    inline fun <T> preciselyDecorate(
        methodName: String,
        block: (MetricEvent) -> T
    ): T {

        val event = metrics.createMetricEvent(serviceName, methodName)

        try {
            val timeUnit = TimeUnit.NANOSECONDS
            // Measures with the monotonic elapsedRealtimeNanos clock, so changes to the wall clock
            // do not affect Time.
            val elapsed = SystemClock.elapsedRealtimeNanos()
            return try {
                val result = block(event)
                event.addCounter("SuccessRate", 1.0)
                result
            } catch (t: Throwable) {
                // A thrown IllegalStateException adds Error.IllegalStateException and
                // SuccessRate.Error.IllegalStateException, each 1.0, besides SuccessRate 0.0.
                val counterName = "Error.${t::class.java.simpleName}"
                event.addCounter("SuccessRate", 0.0)
                event.addCounter(counterName, 1.0)
                event.addCounter("SuccessRate.$counterName", 1.0)
                // Rethrown so the caller still sees the failure; both finally blocks still run.
                throw t
            } finally {
                val diff = SystemClock.elapsedRealtimeNanos() - elapsed
                // convert(1, MILLISECONDS) gives 1,000,000 nanoseconds, so 2,500,000 ns elapsed
                // becomes 2.5 ms.
                val timeMs = diff.toDouble() / timeUnit.convert(1, TimeUnit.MILLISECONDS)
                event.addTimer("Time", timeMs)
            }
        } finally {
            // The inner finally adds Time before this outer finally records, so the recorded event
            // always carries the timer.
            metrics.recordMetric(metricEvent = event)
        }
    }

    inline fun <T> event(
        methodName: String,
        block: (MetricEvent) -> T
    ): T {
        val event = metrics.createMetricEvent(serviceName, methodName)

        try {
            return block(event)
        } finally {
            metrics.recordMetric(metricEvent = event)
        }
    }

    /**
     * Same as [event], with the event as the receiver of [block].
     */
    inline fun <T> withMetricEvent(methodName: String, block: MetricEvent.() -> T): T =
        event(methodName) { it.block() }
}

inline fun <T> ServiceMetrics.decorate(
    methodName: String,
    block: (MetricEvent) -> T
): T {

    val event = metrics.createMetricEvent(serviceName, methodName)

    try {
        val start = Date().time

        return try {
            val result = block(event)
            event.addCounter("SuccessRate", 1.0)
            result
        } catch (t: Throwable) {
            val counterName = "Error.${t::class.java.simpleName}"
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(counterName, 1.0)
            event.addCounter("SuccessRate.$counterName", 1.0)
            throw t
        } finally {
            // Uses wall-clock Date milliseconds, so Time here has whole-millisecond resolution,
            // unlike preciselyDecorate.
            event.addTimer("Time", Date().time - start.toDouble())
        }
    } finally {
        metrics.recordMetric(metricEvent = event)
    }
}

/**
 * [decorate] with these service metrics as the receiver of [block].
 */
inline fun <T> ServiceMetrics.publishMetric(methodName: String, block: ServiceMetrics.() -> T): T =
    decorate(methodName) { block() }

/**
 * [publishMetric] for the method named by this string.
 */
inline fun <T> String.publishMetric(serviceMetrics: ServiceMetrics, block: ServiceMetrics.() -> T): T =
    serviceMetrics.publishMetric(this, block)
