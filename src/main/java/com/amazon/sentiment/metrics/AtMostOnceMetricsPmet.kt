/*
 * Emits a counter at most once per key until an expiry. It first claims a lock row through
 * MetricLockPersistor and only then records the metric. Every attempt also emits global counters
 * for rejections and duplicate violations, plus a timer for the attempt's duration.
 */
package com.amazon.sentiment.metrics

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.persistence.MetricAlreadyEmittedError
import com.amazon.sentiment.persistence.MetricLockPersistor

import java.util.concurrent.TimeUnit

class AtMostOnceMetricsPmet(private val metricLockPersistor: MetricLockPersistor) : AtMostOnceMetrics {
  override fun count(
    metricMethod: MetricMethod,
    metricName: MetricCounterName,
    uniqueKey: String,
    value: Float,
    context: String?,
  ) {
    // A null context becomes an empty string, and the lock expires one day after now (86,400,000
    // ms).
    count(
      metricMethod = metricMethod,
      metricName = metricName,
      uniqueKey = uniqueKey,
      value = value,
      context = context.orEmpty(),
      expirationTimestamp = System.currentTimeMillis() + DAY_IN_MILLIS,
    )
  }

  fun count(
    metricMethod: MetricMethod,
    metricName: MetricCounterName,
    uniqueKey: String,
    value: Float,
    context: String,
    expirationTimestamp: Long,
  ) {
    // Example: metric name X with key abc gives X_abc, so equal keys under different metric names
    // do not collide.
    val id = "${metricName.metricName}_$uniqueKey"

    val startTime = System.currentTimeMillis()
    // 1.0 when the metric was not emitted
    var metricRejected = 0.0
    // 1.0 when the metric was rejected because it had already been emitted
    var metricAlreadyEmittedViolation = 0.0
    try {
      Logger.d(
        "AtMostOnceMetrics",
        "Attempting to record metric: [id=$id, metricContext=$context, value=$value, expiry=$expirationTimestamp]",
      )
      // The lock is claimed before recording. If either call throws, the catch treats the metric
      // as rejected, even when the insert had already succeeded.
      metricLockPersistor.attemptInsert(id, context, value, expirationTimestamp)
      Metrics.recordCounter(metricMethod, metricName, value.toDouble())

      Logger.d("AtMostOnceMetrics", "Metric emitted successfully")
    } catch (exception: Exception) {
      Logger.i(
        "AtMostOnceMetrics",
        "Not emitting ${metricName.metricName} with key $id context: $context due to $exception",
      )
      metricRejected = 1.0
      // Other exceptions count as rejections but not as duplicate violations.
      if (exception is MetricAlreadyEmittedError) {
        metricAlreadyEmittedViolation = 1.0
      }
    } finally {
      // Emit aggregate metrics to track total number of metrics not emitted
      Metrics.recordCounter(
        method = MetricMethod.GLOBAL,
        name = MetricCounterName.METRIC_LOCK_REJECTED_METRIC,
        value = metricRejected,
      )
      // Both global values are recorded on every call as 0.0 or 1.0, so attempts that succeeded
      // also contribute data points.
      Metrics.recordErrorRate(
        method = MetricMethod.GLOBAL,
        name = MetricErrorName.METRIC_LOCK_METRIC_ALREADY_EMITTED,
        value = metricAlreadyEmittedViolation,
      )
    }
    // This runs after the finally block, so it is skipped only when a Throwable that is not an
    // Exception escapes.
    Metrics.recordTimer(
      method = MetricMethod.GLOBAL,
      name = MetricTimerName.REPORT_METRIC_COUNT_WITH_LOCK,
      durationMillis = (System.currentTimeMillis() - startTime).toDouble(),
    )
  }

  companion object {
    // How long to ignore further emissions of the metric after emitting it
    private val DAY_IN_MILLIS = TimeUnit.DAYS.toMillis(1)
  }
}
