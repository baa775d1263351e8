package com.amazon.wellness.slac

/**
 * These values repeat SlacAndroidMetrics.MetricName, so the two sets should change together.
 */
object Metric {
    /** Count metric - used for recording discrete counts */
    const val COUNT: kotlin.String = "Count"
    /** Failure metric - used to track failures */
    const val FAILURE: kotlin.String = "Failure"
    /** Latency metric - used to track latency only */
    const val LATENCY: kotlin.String = "LatencyMillis"
    /** Success metric - used to track successes */
    const val SUCCESS: kotlin.String = "Success"
}
