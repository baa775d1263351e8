@file:JvmName("AccessorySettingsHandlerKt")

package com.amazon.wellness.connectivity.settings

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.io.format.settings.EpochTime
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.Date

const val DEVICE_SETTINGS_BULK_DATA_CATEGORY = 4
const val LOG_TAG = "AccSettingsHandler"


// return the unix time representation of the current time as an EpochTime proto
internal fun getCurrentEpochTime(): EpochTime {
val currentTimeInMilliseconds = System.currentTimeMillis()
// The 64-bit millisecond count is split into two 32-bit halves, e.g. 0x1_0000_0005 gives high 1
// and low 5; toInt keeps only the low 32 bits.
val currentTime = EpochTime.newBuilder()
      .setMillisecondsSinceEpochHigh((currentTimeInMilliseconds shr 32).toInt())
      .setMillisecondsSinceEpochLow(currentTimeInMilliseconds.toInt())
      .build()
  return currentTime
}

// add success/failure counters and elapsed time timer to the calling method metrics event and a metrics event scoped to the calling method and setting feature
internal inline fun <T> ServiceMetrics.featuredDecorate(methodName: String, settingFeature: SettingFeatureV1, block: (List<MetricEvent>) -> T): T {
  // The method-level event is created outside the inner try so it is recorded even if creating the
  // feature-scoped event throws.
  val methodMetricsEvent = metrics.createMetricEvent(serviceName, methodName)
  val methodMetricsStartTime = Date().time
  try {
    // Feature-scoped metrics are named "method.FEATURE", so each feature gets its own series
    // beside the method total.
    val featuredMethodName = "$methodName.$settingFeature"
    val featuredMetricsEvent = metrics.createMetricEvent(serviceName, featuredMethodName)
    val scopedEvents = listOf(methodMetricsEvent, featuredMetricsEvent)
    val featuredMetricsStartTime = Date().time
    try {
      val result = block(scopedEvents)
      // Success is counted only after the block returns, so a throw never records both success and
      // failure.
      scopedEvents.addCounter("SuccessRate", 1.0)
      return result
    } catch (t: Throwable) {
      // The failure is recorded on the feature event here, and again on the method event by the
      // outer catch when rethrown.
      featuredMetricsEvent.recordFailure(t)
      throw t
    } finally {
      // The timer is added before recording in finally, so elapsed time is emitted on both success
      // and failure.
      featuredMetricsEvent.addTimer("Time", Date().time - featuredMetricsStartTime)
      metrics.recordMetric(featuredMetricsEvent, null)
    }
  } catch (t: Throwable) {
    methodMetricsEvent.recordFailure(t)
    throw t
  } finally {
    methodMetricsEvent.addTimer("Time", Date().time - methodMetricsStartTime)
    metrics.recordMetric(methodMetricsEvent, null)
  }
}

// add a new counter to each metrics event in the list
internal fun List<MetricEvent>.addCounter(counterName: String, counterValue: Double) {
  forEach { it.addCounter(counterName, counterValue) }
}

// record failure metrics to the metrics event for the given throwable with counters: success rate of 0.0, error count of 1.0 for the type of Throwable received, success rate of Throwable type of 1.0
internal fun MetricEvent.recordFailure(throwable: Throwable) {
  // Counters are keyed by the throwable's simple class name, so each exception type gets its own
  // error counter.
  val typedErrorCounterName = "Error.${throwable::class.java.simpleName}"
  addCounter("SuccessRate", 0.0)
  addCounter(typedErrorCounterName, 1.0)
  addCounter("SuccessRate.$typedErrorCounterName", 1.0)
}
