package com.amazon.wellness.playback.rnjwplayer

import com.amazon.wellness.platform.metrics.ServiceMetrics

/**
 * Emit a count metric.
 *
 * Pass the value of the count (whether it be mediaViews, overlayViews,
 * successes, failures etc).
 */
fun ServiceMetrics.emitCountMetric(
    method: String,
    value: Double,
    metricName: String = "Count"
) {
    // The event is created before the try, so a failure here records nothing.
    val event = this.metrics.createMetricEvent(this.serviceName, method)
    try {
        event.addCounter(metricName, value)
    } finally {
        // Recorded in finally so the event is still sent even when adding the counter throws.
        this.metrics.recordMetric(event, null)
    }
}

/**
 * Emit a metric for an operation timer.
 *
 * Pass the amount of time which passed before reaching the
 * point this method is called at.
 */
fun ServiceMetrics.emitTimerMetric(
    method: String,
    value: Double,
    metricName: String = "Time",
) {
    val event = this.metrics.createMetricEvent(this.serviceName, method)
    try {
        event.addTimer(metricName, value)
    } finally {
        // Same as for counters: the event is recorded even if adding the timer throws.
        this.metrics.recordMetric(event, null)
    }
}

/**
 * [ServiceMetrics.emitCountMetric] with the service metrics passed first; a count of one by
 * default.
 */
@JvmName("emitServiceCountMetric")
fun emitCountMetric(
    metrics: ServiceMetrics,
    method: String,
    value: Double = 1.0,
    metricName: String = "Count"
) = metrics.emitCountMetric(method, value, metricName)

/**
 * [ServiceMetrics.emitTimerMetric] with the service metrics passed first, for a time in
 * milliseconds.
 */
@JvmName("emitServiceTimerMetric")
fun emitTimerMetric(
    metrics: ServiceMetrics,
    method: String,
    value: Long,
    metricName: String = "Time",
) = metrics.emitTimerMetric(method, value.toDouble(), metricName)

const val METRIC_SERVICE_NAME = "Axle.MediaPlayer"
const val WORKOUT_METRIC_SERVICE_NAME = "Axle.WorkoutOverlays"
