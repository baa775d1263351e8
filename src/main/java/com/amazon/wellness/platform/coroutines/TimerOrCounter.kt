/*
 * Tells whether a Metric value is recorded as a timer or counter.
 */
package com.amazon.wellness.platform.coroutines

internal enum class TimerOrCounter {
    TIMER,
    COUNTER
}
