/*
 * Wraps a block run against a MetricEvent so that its duration, its outcome, or both are recorded
 * on that event when the block finishes. The timing helpers read a clock before the block and
 * again in a finally, so the timer is added whether the block returns or throws. The outcome
 * helpers add a 1.0 or 0.0 counter. On a throw they also add counters named after the exception
 * class, then rethrow the exception unchanged. Overloads without metric names use the default
 * constants.
 */
package com.amazon.wellness.platform.metrics

import android.os.SystemClock
import com.amazon.client.metrics.thirdparty.MetricEvent
import java.util.Date
import java.util.concurrent.TimeUnit

const val DEFAULT_COUNT_METRIC: String = "Count"
const val DEFAULT_TIME_METRIC: String = "Time"
const val DEFAULT_SUCCESS_METRIC: String = "SuccessRate"

/**
 * Prefix for failure counters: a thrown IllegalStateException yields the name
 * Error.IllegalStateException.
 */
const val DEFAULT_ERROR_METRIC_PREFIX: String = "Error"

fun MetricEvent.counter(value: Double) {
    addCounter(DEFAULT_COUNT_METRIC, value)
}

fun MetricEvent.timer(elapsed: Double) {
    addTimer(DEFAULT_TIME_METRIC, elapsed)
}

@Deprecated(
    message = "The naming scheme for this metric does not follow best practices",
    replaceWith = ReplaceWith("timedSuccessRate(metricName)")
)
inline fun <T> MetricEvent.time(
    metricName: String,
    block: MetricEvent.() -> T
): T {
    // Date gives wall-clock milliseconds, so the recorded time is in whole milliseconds.
    val startTime = Date().time
    try {
        return block()
    } finally {
        // This runs in finally, so a failed block is timed too, and its exception still propagates
        // after the timer is added.
        val totalTime = Date().time - startTime
        addTimer(metricName, totalTime.toDouble())
    }
}

/**
 * Uses [android.os.SystemClock.elapsedRealtimeNanos] by default to instrument this operation,
 * which provides millis:micros:nanos precision.
 */
inline fun <T> MetricEvent.preciselyTime(
    metricName: String,
    timeSource: () -> Long = SystemClock::elapsedRealtimeNanos,
    timeSourceUnit: TimeUnit = TimeUnit.NANOSECONDS,
    block: MetricEvent.() -> T,
): T {
    // The start and end readings must come from the same timeSource so that their difference is in
    // timeSourceUnit.
    val startTime = timeSource()
    try {
        return block()
    } finally {
        val totalTime = timeSource() - startTime
        // Dividing by the number of source units in one millisecond gives fractional milliseconds:
        // with the nanosecond default, 2_500_000 ns becomes 2_500_000 / 1_000_000 = 2.5 ms.
        addTimer(
            metricName,
            totalTime.toDouble() /
                    timeSourceUnit.convert(1, TimeUnit.MILLISECONDS)
        )
    }
}

@Deprecated(
    message = "Use `timedSuccessRate()` which provides the timing for success and failures",
    replaceWith = ReplaceWith("timedSuccessRate(metricName)")
)
inline fun <T> MetricEvent.successRate(
    metricName: String,
    block: MetricEvent.() -> T
): T {
    // This stays null unless the catch runs, which lets the finally tell success from failure; a
    // non-local return out of the inline block also leaves it null and counts as success.
    var name: String? = null
    try {
        return block()
    } catch (error: Throwable) {
        name = "$DEFAULT_ERROR_METRIC_PREFIX.${error::class.java.simpleName}"
        throw error
    } finally {
        if (name == null) {
            addCounter(metricName, 1.0)
        } else {
            // On failure the main counter gets 0.0, so its average over calls is the success rate;
            // the error is also counted alone and under metricName, for example
            // Load.Error.IOException.
            addCounter(metricName, 0.0)
            addCounter(name, 1.0)
            addCounter("$metricName.$name", 1.0)
        }
    }
}

inline fun <T> MetricEvent.timedSuccessRate(
    timeMetric: String,
    successMetric: String,
    block: MetricEvent.() -> T
): T {
    // The timer's try encloses the outcome try, so the counters are added first and the timer
    // last, and the timer is added even if adding a counter throws.
    val startTime = Date().time
    try {
        var name: String? = null
        try {
            return block()
        } catch (error: Throwable) {
            name = "$DEFAULT_ERROR_METRIC_PREFIX.${error::class.java.simpleName}"
            throw error
        } finally {
            if (name == null) {
                addCounter(successMetric, 1.0)
            } else {
                addCounter(successMetric, 0.0)
                addCounter(name, 1.0)
                addCounter("$successMetric.$name", 1.0)
            }
        }
    } finally {
        val totalTime = Date().time - startTime
        addTimer(timeMetric, totalTime.toDouble())
    }
}

/**
 * Uses [android.os.SystemClock.elapsedRealtimeNanos] by default to instrument this operation,
 * which provides millis:micros:nanos precision.
 */

inline fun <T> MetricEvent.preciselyTimedSuccessRate(
    timeMetric: String,
    successMetric: String,
    timeSource: () -> Long = SystemClock::elapsedRealtimeNanos,
    timeSourceUnit: TimeUnit = TimeUnit.NANOSECONDS,
    block: MetricEvent.() -> T
): T {
    // Same nesting as timedSuccessRate, but the timing uses timeSource and is converted to
    // fractional milliseconds as in preciselyTime.
    val startTime = timeSource()
    try {
        var name: String? = null
        try {
            return block()
        } catch (error: Throwable) {
            name = "$DEFAULT_ERROR_METRIC_PREFIX.${error::class.java.simpleName}"
            throw error
        } finally {
            if (name == null) {
                addCounter(successMetric, 1.0)
            } else {
                addCounter(successMetric, 0.0)
                addCounter(name, 1.0)
                addCounter("$successMetric.$name", 1.0)
            }
        }
    } finally {
        val totalTime = timeSource() - startTime
        addTimer(
            timeMetric,
            totalTime.toDouble() /
                    timeSourceUnit.convert(1, TimeUnit.MILLISECONDS)
        )
    }
}

/**
 * Calls that share one MetricEvent all add to the same two default names.
 */
inline fun <T> MetricEvent.timedSuccessRate(block: MetricEvent.() -> T): T {
    val startTime = Date().time
    try {
        var name: String? = null
        try {
            return block()
        } catch (error: Throwable) {
            name = "$DEFAULT_ERROR_METRIC_PREFIX.${error::class.java.simpleName}"
            throw error
        } finally {
            if (name == null) {
                addCounter(DEFAULT_SUCCESS_METRIC, 1.0)
            } else {
                addCounter(DEFAULT_SUCCESS_METRIC, 0.0)
                addCounter(name, 1.0)
                addCounter("$DEFAULT_SUCCESS_METRIC.$name", 1.0)
            }
        }
    } finally {
        val totalTime = Date().time - startTime
        addTimer(DEFAULT_TIME_METRIC, totalTime.toDouble())
    }
}
/**
 * Records a duration given in nanoseconds as a timer in milliseconds.
 */
fun MetricEvent.addNanosecondTimer(metricName: String, value: Long) {
    // One millisecond is 1_000_000 ns, so a value of 1_500_000 is recorded as 1.5.
    addTimer(metricName, value.toDouble() / TimeUnit.MILLISECONDS.toNanos(1))
}

@Deprecated(
    message = "The naming scheme for this metric does not follow best practices",
    replaceWith = ReplaceWith("timedSuccessRate()")
)
inline fun <T> MetricEvent.time(block: MetricEvent.() -> T): T {
    val startTime = Date().time
    try {
        return block()
    } finally {
        val totalTime = Date().time - startTime
        addTimer(DEFAULT_TIME_METRIC, totalTime.toDouble())
    }
}

@Deprecated(
    message = "Use `timedSuccessRate()` which provides the timing for success and failures",
    replaceWith = ReplaceWith("timedSuccessRate()")
)
/**
 * A failure with IOException adds SuccessRate 0.0, Error.IOException 1.0 and
 * SuccessRate.Error.IOException 1.0.
 */
inline fun <T> MetricEvent.successRate(block: MetricEvent.() -> T): T {
    var name: String? = null
    try {
        return block()
    } catch (error: Throwable) {
        name = "$DEFAULT_ERROR_METRIC_PREFIX.${error::class.java.simpleName}"
        throw error
    } finally {
        if (name == null) {
            addCounter(DEFAULT_SUCCESS_METRIC, 1.0)
        } else {
            addCounter(DEFAULT_SUCCESS_METRIC, 0.0)
            addCounter(name, 1.0)
            addCounter("$DEFAULT_SUCCESS_METRIC.$name", 1.0)
        }
    }
}
