/*
 * Holds one metric to record: method, metric name, kind, value and attributes.
 */
package com.amazon.wellness.platform.coroutines

internal class Metric(
    val methodName: String,
    val metricName: String,
    val timerOrCounter: TimerOrCounter,
    val value: Double,
    val attributes: Map<String, String>
)
