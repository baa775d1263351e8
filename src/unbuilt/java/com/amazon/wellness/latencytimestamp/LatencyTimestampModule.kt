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

/**
 * Silent mode is on by default for the metrics created here; tests can pass another Metrics
 * instead.
 */
class LatencyTimestampModule(val reactContext: ReactApplicationContext, val metrics: Metrics = createMetrics(reactContext, MetricOptions(enableSilentMode = true))): ReactContextBaseJavaModule(reactContext) {
    private val analytics: Analytics = AxleAnalytics()

    override fun getName() = "LatencyTimestamp"

    @ReactMethod
    fun setReactNativeMountedTimestamp(timestamp: Double, promise: Promise) = asyncPromise(promise) {
        setReactNativeMountedTimestampIfNotSet(timestamp = timestamp, metrics = metrics, analytics = analytics)
    }

    @ReactMethod
    fun setStartUpTimestamp(key: String, timestamp: Double, promise: Promise) = asyncPromise(promise) {
        AxleLog.debug("StartUpMetrics", "In setStartUpTimestamp $key")
        // valueOf throws IllegalArgumentException for a name that is not a LatencyTimestampKey,
        // and asyncPromise receives that failure rather than the error branch below.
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
         * deferredBridge passes its deferred as this, and the call suspends until the actor
         * completes it, so steps in one coroutine run in order.
         */
        internal suspend fun setTimestamp(key: LatencyTimestampKey, timestamp: Double) = deferredBridge {
            LatencyTimestampActor.send(LatencyTimestampActions.SetLatencyTimestamp(key, timestamp, this))
        }

        internal suspend fun recordMetric(metricName: LatencyMetric, metrics: Metrics, analytics: Analytics) = deferredBridge {
            LatencyTimestampActor.send(LatencyTimestampActions.ReportLatencyMetric(metricName, metrics, analytics, this))
        }

        internal suspend fun isLatencyTimestampSet(key: LatencyTimestampKey) = deferredBridge {
            LatencyTimestampActor.send(LatencyTimestampActions.IsLatencyTimestampSet(key, this))
        }

        /**
         * Uses wall-clock milliseconds as a Double, the same unit the React Native side passes in.
         */
        suspend fun setTimestamp(key: LatencyTimestampKey) = setTimestamp(key = key, timestamp = System.currentTimeMillis().toDouble())

        fun setApplicationOnCreateStart() {
            // Runs on actorContext without waiting, so onCreate is not blocked; a reset is logged
            // rather than thrown.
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
                    // ApplicationOnCreate is recorded only after the finish timestamp is stored; a
                    // reset skips the metric too.
                    recordMetric(metricName = LatencyMetric.ApplicationOnCreate, metrics = metrics, analytics = analytics)
                }
                catch (e: ResettingTimestampException) {
                    AxleLog.error("StartUpMetrics", "Ressetting latency timestamp for FinishApplicationOnCreates")
                }
            }
        }

        fun setInitActivityMain() {
            GlobalScope.launch(actorContext) {
                if (!isLatencyTimestampSet(LatencyTimestampKey.InitMainActivity)) {
                    // The check and the set are two separate actor round trips, so two overlapping
                    // calls can both see it unset; the second then hits the reset path and is only
                    // logged.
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
            // Only the first mount is kept: the bridge method and the ReactNativeMounted case of
            // setStartUpTimestamp both land here, and a later call returns without reporting
            // again.
            if (isLatencyTimestampSet(LatencyTimestampKey.ReactNativeMounted)) {
                return
            }
            try {
                // The timestamp must be stored before the metrics are recorded, since each metric
                // is reported from timestamps the actor already holds; recording first would miss
                // this one.
                setTimestamp(LatencyTimestampKey.ReactNativeMounted, timestamp)
                recordMetric(metricName = LatencyMetric.LaunchToStartUp, metrics = metrics, analytics = analytics)
                recordMetric(metricName = LatencyMetric.InitActivityToStartUp, metrics = metrics, analytics = analytics)
            } catch (e: ResettingTimestampException) {
                AxleLog.error("StartUpMetrics", "Ressetting latency timestamp for ReactNativeMounted")
            }
        }

        suspend fun handleStartUpTimestamp(key: LatencyTimestampKey, timestamp: Double, metrics: Metrics, analytics: Analytics) {
            if(!mutuallyExclusiveStartUpLatencies.containsKey(key)) {
                AxleLog.error("StartUpMetrics", "handleStartUpTimestamp called with unexpected latency key: $key")
                return
            }

            // Only the first of the mutually exclusive start up latencies gets recorded
            mutuallyExclusiveStartUpLatencies.forEach {
                if (isLatencyTimestampSet(it.key)) {
                    return
                }
            }
            try {
                setTimestamp(key, timestamp)
                recordMetric(metricName = mutuallyExclusiveStartUpLatencies.getValue(key), metrics = metrics, analytics = analytics)
            } catch (e: ResettingTimestampException) {
                AxleLog.error("StartUpMetrics", "Ressetting latency timestamp for $key")
            }
        }
    }
}
