/*
 * Exposes two methods to React Native, under the name Metrics, that record a counter or a timer
 * metric. Each call launches a coroutine in the module's Default-dispatcher scope. It filters the
 * JS options into a set of allowed pivots and a map of string dimensions, builds an event for the
 * program and source, and records it with those pivots.
 */
package com.amazon.wellness.metrics

import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.SUPPORTED_PIVOT_SET
import com.amazon.wellness.platform.metrics.createMetrics
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The internal constructor accepts a Metrics instance and falls back to
 * createMetrics(reactContext) when none is passed.
 */
class MetricsReactModule internal constructor (
  reactContext: ReactApplicationContext,
  val metrics: Metrics = createMetrics(reactContext)
) : ScopedReactModule(reactContext, Dispatchers.Default) {
  companion object utils {
    /**
     * Reads the registeredPivots array. Null options, a missing array, null entries and names not
     * in SUPPORTED_PIVOT_SET are all dropped, so options naming only an unknown pivot yield an
     * empty set.
     */
    private fun translateEventPivotFromRNBridge(options: ReadableMap?): Set<String> {
      val pivots = options?.getArray("registeredPivots")
      return mutableSetOf<String>().apply {
        if (pivots != null) {
          for (i in 0 until pivots.size()) {
            val pivot = pivots.getString(i)
            if (pivot != null && SUPPORTED_PIVOT_SET.contains(pivot)) {
              add(pivot)
            }
          }
        }
      }
    }

    private fun translateDimensionsFromRNBridge(options: ReadableMap?): Map<String, String> {
      val dimensions = options?.getMap("dimensions") ?: return emptyMap()
      return mutableMapOf<String, String>().apply {
        val iterator = dimensions.keySetIterator()
        while (iterator.hasNextKey()) {
          val key = iterator.nextKey()
          // Only string-typed values are kept. Numbers, booleans, nested maps and nulls are
          // skipped silently rather than converted.
          val value = if (dimensions.getType(key) == ReadableType.String) dimensions.getString(key) else null
          if (value != null) {
            put(key, value)
          }
        }
      }
    }
  }

  override fun getName(): String = "Metrics"

  @ReactMethod
  fun recordCounter(program: String, source: String, metricName: String, value: Double, options: ReadableMap) = launch {
    val registeredPivots = translateEventPivotFromRNBridge(options)
    val dimensions = translateDimensionsFromRNBridge(options)
    val event = metrics.createMetricEvent(program, source)
    try {
      event.addCounter(metricName, value)
      dimensions.forEach { dimension ->
        event.addString(dimension.key, dimension.value)
      }
    } finally {
      metrics.recordMetric(event, registeredPivots)
    }
  }

  @ReactMethod
  fun recordTimer(program: String, source: String, metricName: String, value: Double, options: ReadableMap) = launch {
    val registeredPivots = translateEventPivotFromRNBridge(options)
    val dimensions = translateDimensionsFromRNBridge(options)
    val event = metrics.createMetricEvent(program, source)
    try {
      event.addTimer(metricName, value)
      dimensions.forEach { dimension ->
        event.addString(dimension.key, dimension.value)
      }
    } finally {
      metrics.recordMetric(event, registeredPivots)
    }
  }
}
