/*
 * Holds process-wide singletons shared by Kotlin code and the React Native bridge: an event
 * emitter, a live-workout response manager, a monotonic clock and service metrics created on first
 * initialize.
 */
package com.amazon.wellness.slac

import android.os.SystemClock
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.slac.liveWorkout.ResponseManager
import com.amazon.wellness.slac.reactNative.DelegatingEventEmitter
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Member variables shared between Kotlin repositories and React Native.
 */
object SlacReactNativeShared {
    val eventEmitter = DelegatingEventEmitter()
    val liveWorkoutResponseManager = ResponseManager()
    /**
     * elapsedRealtime counts milliseconds since boot, including sleep, and is unaffected by
     * wall-clock changes.
     */
    val timeProvider: TimeProvider = { SystemClock.elapsedRealtime() }

    private val metricOptions = MetricOptions(false)

    /**
     * Stays null until initialize runs, so readers must handle its absence.
     */
    var serviceMetrics: ServiceMetrics? = null
        private set

    fun initialize(application: ReactApplicationContext) {
        // Makes initialize idempotent: only the first call creates metrics, and later calls with
        // another context keep the first instance.
        if (serviceMetrics != null) return

        serviceMetrics = createServiceMetrics(application, "Slac", metricOptions)
    }
}
