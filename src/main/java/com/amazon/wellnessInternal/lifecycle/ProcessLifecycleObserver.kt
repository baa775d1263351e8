/*
 * Records process lifecycle events: creation logs an app launch analytics event, and each start
 * records a "SessionStarted" metric event with counters and a timer, then logs an app foreground
 * event. One analytics instance serves both handlers, and onStart builds the metrics service
 * lazily the first time it reads it.
 */
package com.amazon.wellnessInternal.lifecycle

import android.app.Application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.analytics.AxleAnalytics
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.counter
import com.amazon.wellness.platform.metrics.createServiceMetrics

import java.util.Date

class ProcessLifecycleObserver(val application: Application) : LifecycleObserver {

    private val analytics: Analytics = AxleAnalytics()

    /**
     * The service is built from the application on first access, with metric recording turned on.
     */
    val metrics: ServiceMetrics by lazy {
        createServiceMetrics(
            application,
            "SessionStarted", MetricOptions(
                recordMetrics = true
            )

        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        AxleLog.debug("ProcessLifecycleObserver", "receive onCreate event")
        analytics.logEvent("app_launch", emptyMap(), emptyMap())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        AxleLog.debug("ProcessLifecycleObserver", "receive onStart event")
        val serviceMetrics = metrics
        val client = serviceMetrics.metrics
        val event = client.createMetricEvent(serviceMetrics.serviceName, "SessionStarted")
        val startTime = Date().time
        // Count the session start, tracking success rate and elapsed time; the event is always recorded
        try {
            // The inner finally checks whether this stays null to pick the counters; if counter
            // throws IllegalStateException, it becomes "Error.IllegalStateException".
            var error: String? = null
            try {
                event.counter(1.0)
            } catch (e: Throwable) {
                error = "Error." + e.javaClass.simpleName
                // Rethrowing still runs both finally blocks, so the metric is recorded, but the
                // app_foreground event is skipped.
                throw e
            } finally {
                if (error == null) {
                    event.addCounter("SuccessRate", 1.0)
                } else {
                    event.addCounter("SuccessRate", 0.0)
                    event.addCounter(error, 1.0)
                    event.addCounter("SuccessRate.$error", 1.0)
                }
            }
        } finally {
            // Elapsed milliseconds between the two Date() readings.
            event.addTimer("Time", (Date().time - startTime).toDouble())
            client.recordMetric(event, null)
        }
        analytics.logEvent("app_foreground", emptyMap(), emptyMap())
    }
}
