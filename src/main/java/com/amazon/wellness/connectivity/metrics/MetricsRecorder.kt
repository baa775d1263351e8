package com.amazon.wellness.connectivity.metrics

// Constants shared by metrics recorders.
const val ACCESSORY_SUFFIX = ".accessory"
/**
 * Metric type labels and suffix shared by recorders; changing these strings renames the metrics
 * they emit.
 */
const val COUNTER = "counter"
const val LogTag = "AccessoryBoundMetricsRecorder"
const val TIMER = "timer"

/** Defines the contract to record metrics. */
interface MetricsRecorder {

  /**
   * Used to record any counter metric.
   *
   * @param methodName Origination of the metric.
   * @param metricName Name of the metric.
   * @param metricValue Value of the metric.
   * @param attributes Optional custom attributes of this metric
   */
  fun recordCounter(
    methodName: String,
    metricName: String,
    metricValue: Double,
    attributes: Map<String, String>? = null,
  )

  /**
   * Used to record any timer metric.
   *
   * @param methodName Origination of the metric.
   * @param metricName Name of the metric.
   * @param metricValue Value of the metric.
   * @param attributes Optional custom attributes of this metric
   */
  fun recordTimer(
    methodName: String,
    metricName: String,
    metricValue: Double,
    attributes: Map<String, String>? = null,
  )
}
