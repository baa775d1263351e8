/*
 * Records startup timestamps keyed by LatencyTimestampKey and turns pairs of them into latency
 * metrics sent to both Metrics and Analytics. Native lifecycle hooks call the companion's
 * setApplicationOnCreate and setInitActivityMain functions, and JavaScript calls the React
 * methods. All of them send messages to LatencyTimestampActor, and the handler from
 * createActorMessageHandler keeps the timestamp and reported-metric maps in closure variables that
 * the actor updates one message at a time. Each caller suspends on a CompletableDeferred until the
 * handler completes it, so a set followed by a recordMetric in one coroutine sees its own
 * timestamp. A timestamp is accepted once per key, and each metric is remembered as reported once
 * it succeeds.
 */
package com.amazon.wellness.latencytimestamp

import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.analytics.AxleAnalytics
import com.amazon.wellness.platform.coroutines.deferredBridge
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.createMetrics
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

/**
 * The default Metrics is built with logMetrics turned off; callers may pass another instance.
 */
class LatencyTimestampModule(val reactContext: ReactApplicationContext, val metrics: Metrics = createMetrics(reactContext, MetricOptions(logMetrics = false))): ReactContextBaseJavaModule(reactContext) {
    private val analytics: Analytics = AxleAnalytics()

    /**
     * JavaScript reaches this module under this name.
     */
    override fun getName() = "LatencyTimestamp"

    @ReactMethod
    fun setReactNativeMountedTimestamp(timestamp: Double, promise: Promise) = asyncPromise(promise) {
        setReactNativeMountedTimestampIfNotSet(timestamp = timestamp, metrics = metrics, analytics = analytics)
    }

    @ReactMethod
    fun setStartUpTimestamp(key: String, timestamp: Double, promise: Promise) = asyncPromise(promise) {
        AxleLog.debug("StartUpMetrics", "In setStartUpTimestamp $key")
        // Enum valueOf throws IllegalArgumentException for a name that is not a
        // LatencyTimestampKey, so an unknown name fails here. A valid key that is not a startup
        // key, such as StartApplicationOnCreate, reaches the else branch and is only logged.
        val latencyKey = LatencyTimestampKey.valueOf(key)
        when (latencyKey) {
            LatencyTimestampKey.ReactNativeMounted -> {
                AxleLog.debug("StartUpMetrics", "In LatencyTimstampModule, setting ReactNativeMounted")
                setReactNativeMountedTimestampIfNotSet(timestamp = timestamp, metrics = metrics, analytics = analytics)
            }
            in mutuallyExclusiveStartUpLatencies.keys -> {
                AxleLog.debug("StartUpMetrics", "In LatencyTimstampModule, setting $latencyKey startup latency")
                handleStartUpTimestamp(key = latencyKey, timestamp = timestamp, metrics = metrics, analytics = analytics)
            }
            else -> AxleLog.error("StartUpMetrics", "Timestamp $key is not a start up latency timestamp")
        }
    }

    companion object {
        /**
         * deferredBridge passes its deferred as it, and the call suspends until the actor
         * completes it, so steps in one coroutine run in order.
         */
        internal suspend fun setTimestamp(key: LatencyTimestampKey, timestamp: Double) = deferredBridge<Unit> {
            // When the key already has a timestamp, the handler completes the deferred
            // exceptionally, and callers receive a ResettingTimestampException.
            LatencyTimestampActor.send(LatencyTimestampActions.SetLatencyTimestamp(key, timestamp, it))
        }

        internal suspend fun recordMetric(metricName: LatencyMetric, metrics: Metrics, analytics: Analytics) = deferredBridge<Unit> {
            LatencyTimestampActor.send(LatencyTimestampActions.ReportLatencyMetric(metricName, metrics, analytics, it))
        }

        /**
         * The answer reflects the actor's state when the message is handled. A set from another
         * coroutine can still land before this caller acts on it.
         */
        internal suspend fun isLatencyTimestampSet(key: LatencyTimestampKey) = deferredBridge<Boolean> {
            LatencyTimestampActor.send(LatencyTimestampActions.IsLatencyTimestampSet(key, it))
        }

        /**
         * Stamps the current wall-clock time in milliseconds; the native lifecycle keys are set
         * this way.
         */
        suspend fun setTimestamp(key: LatencyTimestampKey) = setTimestamp(key = key, timestamp = System.currentTimeMillis().toDouble())

        fun setApplicationOnCreateStart() {
            // Runs on the actorContext thread and returns without waiting. A second call only
            // logs, because the key is already set.
            GlobalScope.launch(actorContext) {
                try {
                    setTimestamp(LatencyTimestampKey.StartApplicationOnCreate) }
                catch (e: ResettingTimestampException) {
                    AxleLog.error("StartUpMetrics", "Ressetting latency timestamp for StartApplicationOnCreates")
                }
            }
        }

        fun setApplicationOnCreateFinished(metrics: Metrics, analytics: Analytics) {
            GlobalScope.launch(actorContext) {
                try {
                    setTimestamp(LatencyTimestampKey.FinishApplicationOnCreate)
                    // Reached only if the set succeeded, since the exception skips it.
                    recordMetric(metricName = LatencyMetric.ApplicationOnCreate, metrics = metrics, analytics = analytics)
                }
                catch (e: ResettingTimestampException) {
                    AxleLog.error("StartUpMetrics", "Ressetting latency timestamp for FinishApplicationOnCreates")
                }
            }
        }

        fun setInitActivityMain() {
            GlobalScope.launch(actorContext) {
                // The check lets repeated activity creation keep the earliest timestamp without
                // logging an error. The catch covers a set that lands between the check and this
                // one.
                if (!isLatencyTimestampSet(LatencyTimestampKey.InitMainActivity)) {
                    try {
                        setTimestamp(LatencyTimestampKey.InitMainActivity)
                    }
                    catch (e: ResettingTimestampException) {
                        AxleLog.error("StartUpMetrics", "Ressetting latency timestamp for InitMainActivity")
                    }
                }
            }
        }

        suspend fun setReactNativeMountedTimestampIfNotSet(timestamp: Double, metrics: Metrics, analytics: Analytics) {
            if (isLatencyTimestampSet(LatencyTimestampKey.ReactNativeMounted)) {
                return
            }
            try {
                setTimestamp(LatencyTimestampKey.ReactNativeMounted, timestamp)
                // Both metrics end at ReactNativeMounted. Exceptions other than
                // ResettingTimestampException are not caught here and reach the caller.
                recordMetric(metricName = LatencyMetric.LaunchToStartUp, metrics = metrics, analytics = analytics)
                recordMetric(metricName = LatencyMetric.InitActivityToStartUp, metrics = metrics, analytics = analytics)
            } catch (e: ResettingTimestampException) {
                AxleLog.error("StartUpMetrics", "Ressetting latency timestamp for ReactNativeMounted")
            }
        }

        suspend fun handleStartUpTimestamp(key: LatencyTimestampKey, timestamp: Double, metrics: Metrics, analytics: Analytics) {
            // Guard for direct callers; setStartUpTimestamp already filters to these keys.
            if(!mutuallyExclusiveStartUpLatencies.containsKey(key)) {
                AxleLog.error("StartUpMetrics", "handleStartUpTimestamp called with unexpected latency key: $key")
                return
            }

            // Only the first of the mutually exclusive start up latencies gets recorded
            mutuallyExclusiveStartUpLatencies.forEach {
                if (isLatencyTimestampSet(it.key)) {
                    // This return inside the inline forEach leaves handleStartUpTimestamp, not
                    // just the lambda. So once OOBEAfterStartUp is set, a later
                    // MainExperienceAfterStartUp is dropped.
                    return
                }
            }
            try {
                setTimestamp(key, timestamp)
                // getValue cannot fail here, because the key was checked at the top.
                recordMetric(metricName = mutuallyExclusiveStartUpLatencies.getValue(key), metrics = metrics, analytics = analytics)
            } catch (e: ResettingTimestampException) {
                AxleLog.error("StartUpMetrics", "Ressetting latency timestamp for $key")
            }
        }
    }
}

const val LATENCY_LOG_TAG = "StartUpMetrics"
const val LATENCY_METRIC_TAG = "com.amazon.wellness"

/**
 * Keys that end the startup phase, each mapped to the metric recorded when that key is the first
 * one set.
 */
val mutuallyExclusiveStartUpLatencies: Map<LatencyTimestampKey, LatencyMetric> = mapOf(
  LatencyTimestampKey.LaunchPageAfterStartUp to LatencyMetric.StartUpToLaunchPage,
  LatencyTimestampKey.UnauthorizedAfterStartUp to LatencyMetric.StartUpToUnauthorized,
  LatencyTimestampKey.OOBEAfterStartUp to LatencyMetric.StartUpToOOBE,
  LatencyTimestampKey.MainExperienceAfterStartUp to LatencyMetric.StartUpToMainExperience
)

/**
 * Maps each startup-relative metric to the launch-relative metric that checkTopLevelMetric reports
 * alongside it.
 */
val TopLevelMetricForDebuggingMetric: Map<LatencyMetric, LatencyMetric> = mapOf(
  LatencyMetric.StartUpToMainExperience to LatencyMetric.LaunchToMainExperience,
  LatencyMetric.StartUpToOOBE to LatencyMetric.LaunchToOOBE,
  LatencyMetric.StartUpToLaunchPage to LatencyMetric.LaunchToLaunchPage,
  LatencyMetric.StartUpToUnauthorized to LatencyMetric.LaunchToUnauthorized
)

/**
 * Example: reporting StartUpToOOBE also reports LaunchToOOBE from the same timestamps, while a
 * metric not in the map adds nothing. The extra metric is not checked against or added to
 * metricsReported.
 */
fun checkTopLevelMetric(metricName: LatencyMetric, latencyTimestamps: Map<LatencyTimestampKey, Double>, metrics: Metrics, analytics: Analytics) {
  val topLevelMetricForDebugging = TopLevelMetricForDebuggingMetric[metricName]
  if (topLevelMetricForDebugging != null) {
    val latency = topLevelMetricForDebugging.calculate(latencyTimestamps)
    reportMetricsAndAnalytics(topLevelMetricForDebugging, latency, metrics, analytics)
  }
}

/**
 * Example: a start of 1200.0 and an end of 1450.0 give 250.0. Both keys must be present, and a
 * missing one throws RuntimeException naming the metric and the key.
 */
fun calculateLatency(metricName: LatencyMetric, start: LatencyTimestampKey, end: LatencyTimestampKey, latencyTimestamps: Map<LatencyTimestampKey, Double>): Double {
  if (!latencyTimestamps.containsKey(start)) {
    throw RuntimeException("$metricName cannot be reported, $start timestamp is missing")
  }
  if (!latencyTimestamps.containsKey(end)) {
    throw RuntimeException("$metricName cannot be reported, $end timestamp is missing")
  }

  return latencyTimestamps.getValue(end) - latencyTimestamps.getValue(start)
}

/**
 * The finally block records the event even if addCounter throws. The analytics event carries the
 * value under latency.
 */
fun reportMetricsAndAnalytics(metricName: LatencyMetric, metricValue: Double, metrics: Metrics, analytics: Analytics) {
  val metricEvent: MetricEvent = metrics.createMetricEvent(
    LATENCY_METRIC_TAG,
    metricName.toString()
  )
  try {
    metricEvent.addCounter("Latency", metricValue)
  } finally {
    metrics.recordMetric(metricEvent, null)
  }
  analytics.logEvent(metricName.toString(), mapOf(), mapOf("latency" to metricValue))
  AxleLog.debug(LATENCY_LOG_TAG, "$metricName latency is $metricValue")
}

/**
 * Returns the reported latency so the handler can remember it. Returns null when nothing was
 * reported, either because the metric was reported already or because it was suppressed as a
 * background launch.
 */
private fun handleReportLatencyMetricAction(metricName: LatencyMetric, latencyTimestamps: Map<LatencyTimestampKey, Double>, metricsReported: Map<LatencyMetric, Double>, metrics: Metrics, analytics: Analytics): Double? {
  if (metricsReported.containsKey(metricName)) {
    AxleLog.debug(LATENCY_LOG_TAG, "$metricName has already been reported, will not record again.")
    // Each latency metric is reported only once.
    return null
  }
  // Covers LaunchToStartUp and the four post-startup metrics; InitActivityToStartUp and
  // ApplicationOnCreate take the else path.
  if (metricName == LatencyMetric.LaunchToStartUp || mutuallyExclusiveStartUpLatencies.values.contains(metricName)) {
    // Startup latencies are only reported when MainActivity was initialized shortly after application onCreate finished.
    val finishApplicationOnCreateToInitActivity = LatencyMetric.FinishApplicationOnCreateToInitActivity.calculate(latencyTimestamps)
    // Both timestamps come from System.currentTimeMillis, so the limit is one second. Example:
    // onCreate finishing at 5000 and MainActivity init at 5400 gives 400, which reports. Finishing
    // at 5000 with init at 7000 gives 2000, which is suppressed.
    if (finishApplicationOnCreateToInitActivity < 1000) {
      val latency = metricName.calculate(latencyTimestamps)
      reportMetricsAndAnalytics(metricName, latency, metrics, analytics)
      checkTopLevelMetric(metricName, latencyTimestamps, metrics, analytics)
      return latency
    } else {
      // Do not report startup related latencies if in the background
      AxleLog.debug(LATENCY_LOG_TAG, "Do not report $metricName if MainActivity starts too long after application finished onCreate; most likely launched in the background.")
    }
  } else {
    val latency = metricName.calculate(latencyTimestamps)
    reportMetricsAndAnalytics(metricName, latency, metrics, analytics)
    checkTopLevelMetric(metricName, latencyTimestamps, metrics, analytics)
    return latency
  }
  return null
}

/**
 * Single thread that the lifecycle launches run on, so those coroutines run one at a time.
 */
internal val actorContext: ExecutorCoroutineDispatcher = newSingleThreadContext("LatencyTimestampLatencyActor")

/**
 * The returned function reads and replaces the two vars below without locking, so it must be
 * called from one coroutine at a time, as the actor loop does.
 */
fun createActorMessageHandler(metrics: Metrics): (LatencyTimestampActions) -> Unit {
  var latencyTimestamps: Map<LatencyTimestampKey, Double> = mapOf()
  var metricsReported: Map<LatencyMetric, Double> = mapOf()

  return { action: LatencyTimestampActions ->
    when (action) {
      is LatencyTimestampActions.IsLatencyTimestampSet -> action.done.completeWith { latencyTimestamps.containsKey(action.key) }
      is LatencyTimestampActions.SetLatencyTimestamp -> action.done.completeWith {
        if (latencyTimestamps.containsKey(action.key)) {
          // Record a ResettingTimestampException metric before rejecting the reset
          val metricEvent: MetricEvent = metrics.createMetricEvent(LATENCY_LOG_TAG, "ResettingTimestampException")
          try {
            metricEvent.addCounter("ResettingLatencyTimestamp.${action.key}", 1.0)
          } finally {
            metrics.recordMetric(metricEvent, null)
          }

          throw ResettingTimestampException(action.key)
        }
        // The key is absent at this point, so no existing entry is overwritten.
        latencyTimestamps = mapOf(action.key to action.timestamp) + latencyTimestamps
        Unit
      }
      is LatencyTimestampActions.GetLatencyTimestamp -> action.done.completeWith {
        // A missing key completes the deferred exceptionally instead of returning a default.
        latencyTimestamps[action.key] ?: throw RuntimeException("Timestamp does not exist for key ${action.key}")
      }
      is LatencyTimestampActions.ReportLatencyMetric -> action.done.completeWith {
        // Only a non-null latency marks the metric as reported, so a suppressed startup metric can
        // be reported by a later request.
        handleReportLatencyMetricAction(action.metricName, latencyTimestamps, metricsReported, action.metrics, action.analytics)?.let { latency ->
          metricsReported = mapOf(action.metricName to latency) + metricsReported
        }
        Unit
      }
      is LatencyTimestampActions.LatencyMetricHasBeenReported -> action.done.completeWith { metricsReported.containsKey(action.metricName) }
    }
  }
}

/**
 * Sends both the value and any exception from block into this deferred, so a handler failure
 * reaches the suspended sender instead of stopping the actor loop.
 */
private inline fun <R> CompletableDeferred<R>.completeWith(block: () -> R) {
  try {
    complete(block())
  } catch (t: Throwable) {
    completeExceptionally(t)
  }
}

/**
 * UNLIMITED capacity means send never waits on a full buffer. Messages are handled one at a time,
 * in the order they are received.
 */
fun createLatencyTimestampActor(metrics: Metrics): SendChannel<LatencyTimestampActions> = GlobalScope.actor<LatencyTimestampActions>(capacity = Channel.UNLIMITED) {
  AxleLog.debug(LATENCY_LOG_TAG, "Creating LatencyTimestampActor")
  val actorHandler = createActorMessageHandler(metrics)
  for (message in channel) {
    try {
      actorHandler(message)
    } catch (t: Throwable) {
      // Fallback for errors outside completeWith. Nothing is completed when done is null.
      message.done?.completeExceptionally(t)
    }
  }
}
