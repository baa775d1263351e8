/*
 * Wraps a block of code with metrics on a MetricEvent: elapsed time in milliseconds from a
 * monotonic nanosecond clock by default, and success-rate counters. The decorate function creates
 * its own event, lets the block add to it and records the event whether or not the block throws.
 * The other two only add to an event the caller owns, and the caller records it. In each of them
 * the timer is added only when the block returns normally, and a thrown exception still propagates
 * to the caller.
 */
package com.amazon.wellness.deviceintegration.util

import android.os.SystemClock
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.concurrent.TimeUnit

/**
 * Creates an event named by serviceName and methodName; on a normal return it adds SuccessRate 1
 * and a Time timer, and on a throw it adds SuccessRate 0 and counters named after the exception
 * class, then rethrows.
 */
inline fun <T> ServiceMetrics.preciselyDecorateExcludingExceptions(
    methodName: String,
    block: (metricEvent: MetricEvent) -> T
): T {
    val metrics = metrics
    return metrics.createMetricEvent(serviceName, methodName).run {
        try {
            val startTs: Long
            val timeUnit = TimeUnit.NANOSECONDS
            startTs = SystemClock.elapsedRealtimeNanos()

            val result = try {
                block(this)
            } catch (e: Throwable) {
                var error: String? = null
                try {
                    "Error.${e::class.java.simpleName}".also {
                        error = it
                    }
                    throw e
                } finally {
                    if (error == null) {
                        addCounter("SuccessRate", 1.0)
                    } else {
                        addCounter("SuccessRate", 0.0)
                        addCounter(error!!, 1.0)
                        addCounter("SuccessRate.$error", 1.0)
                    }
                }
            }
            addCounter("SuccessRate", 1.0)
            // Converting 1 millisecond to nanoseconds gives 1,000,000, so 2,500,000 elapsed
            // nanoseconds records 2.5.
            addTimer("Time", (SystemClock.elapsedRealtimeNanos() - startTs).toDouble() / timeUnit.convert(1, TimeUnit.MILLISECONDS))
            result
        } finally {
            // The event is recorded whether or not the block succeeded
            metrics.recordMetric(this, null)
        }
    }
}

inline fun <T> MetricEvent.preciselyTimeExcludingExceptions(
    metricName: String,
    timeSource: () -> Long = SystemClock::elapsedRealtimeNanos,
    timeSourceUnit: TimeUnit = TimeUnit.NANOSECONDS,
    block: MetricEvent.() -> T
): T {
    // If block throws, no timer is added and the exception passes through unchanged.
    val start = timeSource()
    val result = block()
    val end = timeSource()
    // timeSourceUnit must match timeSource; a millisecond source with MILLISECONDS divides by 1.
    this.addTimer(
        metricName,
        (end - start).toDouble() / timeSourceUnit.convert(1, TimeUnit.MILLISECONDS)
    )

    return result
}
/**
 * Adds the same counters and timer as the decorate function, under names the caller picks, to an
 * event the caller records.
 */
inline fun <T> MetricEvent.preciselyTimedSuccessRateExcludingExceptions(
    timeMetric: String,
    successMetric: String,
    timeSource: () -> Long = SystemClock::elapsedRealtimeNanos,
    timeSourceUnit: TimeUnit = TimeUnit.NANOSECONDS,
    block: MetricEvent.() -> T
): T {
    val start = timeSource()

    val result = try {
        block()
    } catch (e: Throwable) {
        var error: String? = null
        try {
            "Error.${e::class.java.simpleName}".also {
                error = it
            }
            throw e
        } finally {
            if (error == null) {
                this.addCounter(successMetric, 1.0)
            } else {
                this.addCounter(successMetric, 0.0)
                this.addCounter(error!!, 1.0)
                this.addCounter("$successMetric.$error", 1.0)
            }
        }
    }
    this.addCounter(successMetric, 1.0)

    // The end time is read after the success counter is added, so the timed span includes that
    // call.
    val end = timeSource()
    this.addTimer(
        timeMetric,
        (end - start).toDouble() / timeSourceUnit.convert(1, TimeUnit.MILLISECONDS)
    )

    return result
}
