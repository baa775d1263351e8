/*
 * React Native bridge module, exposed to JavaScript as "Analytics", that forwards calls to an
 * AxleAnalytics instance. Each method runs its suspend call via asyncPromise in the module's
 * coroutine scope on Dispatchers.Default. It returns the Job, and its block ends with null, the
 * value handed back for the promise.
 */
package com.amazon.wellness.platform.analytics

import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Wellness Platform Analytics Manager
 *
 * Publicly accessible methods from the native Wellness Analytics SDK
 */
class AnalyticsModule(
    val reactContext: ReactApplicationContext
) : ScopedReactModule(
    reactContext = reactContext,
    coroutineContext = Dispatchers.Default
) {

    /**
     * One analytics instance per module, created when the module is constructed.
     */
    private val analytics: Analytics = AxleAnalytics()

    override fun getName(): String {
        return "Analytics"
    }

    @ReactMethod
    fun logEvent(
        eventName: String,
        attributes: ReadableMap,
        metrics: ReadableMap,
        promise: Promise,
    ): Job = asyncPromise(promise) {
        // Generic erasure means these casts do not check entry types, so JavaScript must pass
        // string attribute values and numeric metric values.
        analytics.logEventSuspend(
            eventName,
            attributes.toHashMap() as Map<String, String>,
            metrics.toHashMap() as Map<String, Double>
        )
        null
    }

    @ReactMethod
    fun submitEvents(
        promise: Promise,
    ): Job = asyncPromise(promise) {
        analytics.submitEventsSuspend()
        null
    }

}
