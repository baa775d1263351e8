/*
 * Keeps one PushRegistration as a JSON string under a single key in a private SharedPreferences
 * file, and reads, writes and clears it on a configurable coroutine context. All three suspend
 * methods share one nested try/finally pattern. Each creates a metric event, times the call, and
 * counts either success or the class name of the failing exception. The event is handed to the
 * recorder even when the operation throws, and the exception is then rethrown unchanged to the
 * caller.
 */
package com.amazon.wellness.notifications

import android.content.Context
import android.content.SharedPreferences
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * An implementation of the [PushRegistrationStore] interface that uses [SharedPreferences] to persist the [PushRegistration].
 * @param context The context where to access shared preferences
 */
class SharedPreferencesPushRegistrationStore(
    context: Context,
    coreMetrics: Metrics,
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : PushRegistrationStore {
    private companion object {
        private const val METRICS_SERVICE_NAME = "RemoteNotifications"
        private const val SHARED_PREFERENCES_NAME = "PushRegistration"
        /**
         * The key that holds the serialized registration inside the preferences file.
         */
        private const val SHARED_PREFERENCES_VALUE = "registration"

        private object MethodName {
            // for all API methods in PushRegistrationStore
            const val GET_PUSH_REGISTRATION = "GetPushRegistration"

            const val PUT_PUSH_REGISTRATION = "PutPushRegistration"
            const val DELETE_PUSH_REGISTRATION = "DeletePushRegistration"
        }
    }

    /**
     * Each method reads the underlying recorder and the service name back from this wrapper when
     * it builds its event.
     */
    private val metrics = ServiceMetrics(coreMetrics, METRICS_SERVICE_NAME)

    /**
     * This is internal, so code in the same module, such as tests, can inspect the stored file
     * directly.
     */
    internal val sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * The Kotlin-aware Jackson mapper is needed so that Kotlin classes can be written and read
     * back through their constructors.
     */
    internal val mapper = jacksonObjectMapper()

    override suspend fun getPushRegistration(): PushRegistration? {
        val coreMetrics = metrics.metrics
        val metric = coreMetrics.createMetricEvent(metrics.serviceName, MethodName.GET_PUSH_REGISTRATION)
        try {
            // The start time is taken before the context switch, so the recorded time also
            // includes any dispatcher hop.
            val startTime = Date().time
            try {
                // The error stays null on success. Returning from inside the try still runs the
                // finally blocks, so a success is counted as well.
                var error: String? = null
                try {
                    return withContext(coroutineContext) {
                        val serializedValue = sharedPreferences.getString(SHARED_PREFERENCES_VALUE, null)
                        // A missing key returns null without touching the mapper. Malformed JSON
                        // throws from readValue, so a JsonParseException would add SuccessRate
                        // 0.0, Error.JsonParseException 1.0 and
                        // SuccessRate.Error.JsonParseException 1.0.
                        serializedValue?.let { mapper.readValue(it, PushRegistration::class.java) }
                    }
                } catch (e: Throwable) {
                    error = "Error." + e.javaClass.simpleName
                    // Because Throwable is caught, coroutine cancellation is also counted as a
                    // failure before it propagates.
                    throw e
                } finally {
                    if (error == null) {
                        metric.addCounter("SuccessRate", 1.0)
                    } else {
                        metric.addCounter("SuccessRate", 0.0)
                        metric.addCounter(error, 1.0)
                        metric.addCounter("SuccessRate" + "." + error, 1.0)
                    }
                }
            } finally {
                // The timer holds elapsed wall-clock milliseconds, whether the call succeeded or
                // failed.
                metric.addTimer("Time", (Date().time - startTime).toDouble())
            }
        } finally {
            // The outermost finally records the event even if adding the counters or the timer
            // throws.
            coreMetrics.recordMetric(metric, null)
        }
    }

    override suspend fun putPushRegistration(registration: PushRegistration) {
        val coreMetrics = metrics.metrics
        val metric = coreMetrics.createMetricEvent(metrics.serviceName, MethodName.PUT_PUSH_REGISTRATION)
        try {
            val startTime = Date().time
            try {
                var error: String? = null
                try {
                    return withContext(coroutineContext) {
                        // Serialization runs inside the try, so a Jackson failure is counted like
                        // any storage error.
                        val value = mapper.writeValueAsString(registration)
                        sharedPreferences.edit()
                            .putString(SHARED_PREFERENCES_VALUE, value)
                            .apply()
                    }
                } catch (e: Throwable) {
                    error = "Error." + e.javaClass.simpleName
                    throw e
                } finally {
                    if (error == null) {
                        metric.addCounter("SuccessRate", 1.0)
                    } else {
                        metric.addCounter("SuccessRate", 0.0)
                        metric.addCounter(error, 1.0)
                        metric.addCounter("SuccessRate" + "." + error, 1.0)
                    }
                }
            } finally {
                metric.addTimer("Time", (Date().time - startTime).toDouble())
            }
        } finally {
            coreMetrics.recordMetric(metric, null)
        }
    }

    override suspend fun deletePushRegistration() {
        val coreMetrics = metrics.metrics
        val metric = coreMetrics.createMetricEvent(metrics.serviceName, MethodName.DELETE_PUSH_REGISTRATION)
        try {
            val startTime = Date().time
            try {
                var error: String? = null
                try {
                    return withContext(coroutineContext) {
                        // clear() removes every key in this preferences file, not only the
                        // registration key.
                        sharedPreferences.edit().clear().apply()
                    }
                } catch (e: Throwable) {
                    error = "Error." + e.javaClass.simpleName
                    throw e
                } finally {
                    if (error == null) {
                        metric.addCounter("SuccessRate", 1.0)
                    } else {
                        metric.addCounter("SuccessRate", 0.0)
                        metric.addCounter(error, 1.0)
                        metric.addCounter("SuccessRate" + "." + error, 1.0)
                    }
                }
            } finally {
                metric.addTimer("Time", (Date().time - startTime).toDouble())
            }
        } finally {
            coreMetrics.recordMetric(metric, null)
        }
    }
}
