package com.amazon.wellness.platform.metrics

import android.content.Context
import android.os.SystemClock
import java.util.concurrent.TimeUnit

/**
 * Service name for the collection's metrics, passed to createServiceMetrics.
 */
private const val TAG = "PivotProviderCollection"

/**
 * Map operations delegate to keyToProvider. This class only adds the instrumented lookup.
 */
internal class PivotProviderCollection(
    context: Context,
    private val keyToProvider: MutableMap<String, PivotProviderInterface> = mutableMapOf(),
    internal val metrics: ServiceMetrics = context.createServiceMetrics(TAG),
) : MutableMap<String, PivotProviderInterface> by keyToProvider {

    /**
     * Returns a map of the pivot keys and the key-value pairs if there is an associated provider with
     * given pivot key, or null otherwise.
     *
     * @param key the pivot key to look up the associated provider for.
     *
     * @return a map of the pivot keys and the key-value pairs, if an associated PivotProviderInterface was registered for this pivot; or null otherwise.
     */
    suspend fun getPivotKeyValuePairsInstrumented(key: String): Map<String, String>? {
        val sanitized = getSanitized(key)
        // The event name uses the sanitized key, while the lookup below uses the raw key.
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, sanitized)

        val timeUnit = TimeUnit.NANOSECONDS
        val startTime = SystemClock.elapsedRealtimeNanos()

        try {
            // An unregistered key returns null and is still counted as a success.
            val keyValuePairs = getPivotKeyValuePairs(key)
            event.addCounter("SuccessRate", 1.0)
            val totalTimeInNanos = SystemClock.elapsedRealtimeNanos() - startTime
            // Converting 1 ms to nanoseconds gives 1,000,000, so 2,500,000 ns is recorded as 2.5
            // ms.
            event.addTimer("Time", totalTimeInNanos.toDouble() / timeUnit.convert(1, TimeUnit.MILLISECONDS)    )
            metrics.metrics.recordMetric(event, null)

            return keyValuePairs
        } catch (ex: Throwable) {
            // Create counters for success and error types
            val errorType = "Error.${ex::class.java.simpleName}"
            // The failure path records SuccessRate 0 plus counters named after the exception
            // class, e.g. Error.IOException.
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(errorType, 1.0)
            event.addCounter("SuccessRate.$errorType", 1.0)

            val totalTimeInNanos = SystemClock.elapsedRealtimeNanos() - startTime
            event.addTimer("Time", totalTimeInNanos.toDouble() / timeUnit.convert(1, TimeUnit.MILLISECONDS)    )

            metrics.metrics.recordMetric(event, null)
            // Rethrown after recording, so callers still see the original error.
            throw ex
        }
    }

    /**
     * Returns a map of the pivot keys and the key-value pairs if there is an associated provider with
     * given pivot key, or null otherwise.
     * @param pivotKey the pivot key to look up the associated provider for.
     * @return a map of the pivot keys and the key-value pairs, if an associated PivotProviderInterface was registered for this pivot; or null otherwise.
     */
    private suspend fun getPivotKeyValuePairs(pivotKey: String): Map<String, String>? {
        // Return null if the requested key is not registered.
        val pivotProvider = this[pivotKey] ?: return null

        // get map of keys and values according to the passed pivot
        return pivotProvider.getKeyValuePairs()
    }

    /**
     * '*' becomes '@' only in event names. Since '@' is also a valid key character, keys like
     * "a*b" and "a@b" share one event name.
     */
    private fun getSanitized(key: String): String {
        // Only the name used for the MetricEvent is changed:
        // "*" replaces with "@"
        return key.replace("*", "@")
    }
}
