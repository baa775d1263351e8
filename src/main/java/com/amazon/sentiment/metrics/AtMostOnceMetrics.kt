package com.amazon.sentiment.metrics

import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricMethod

/**
 * Counts a metric at most once per uniqueKey within a window, with de-duplication records kept by
 * the implementation.
 */
interface AtMostOnceMetrics {
  /**
   * Count the occurrence of a metric once within a window. Further invocations with the
   * same uniqueKey within the window will be ignored.
   * @param metricMethod the metric namespace
   * @param metricName the metric name
   * @param uniqueKey the unique identifier used to de-duplicate versions of the metric
   * @param value count to record for the metric
   * @param context extra context stored along with the de-duplication record
   */
  fun count(
    metricMethod: MetricMethod,
    metricName: MetricCounterName,
    uniqueKey: String,
    value: Float,
    context: String? = null,
  )
}
