/*
 * Reads optional fields out of a JSONObject and records, for each read, whether the field parsed
 * as the expected type. Each public reader opens its own metric event under the service name and
 * the response-deserialization metric name, and checks that the key exists. It then runs the typed
 * get through countAndCatch, which adds a counter named after the key. A JSONException becomes a
 * logged error and a null result. The finally block records the event on every exit path.
 */
package com.amazon.wellness.connectivity.utility

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.platform.metrics.ServiceMetrics
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Counts [metricName] as 1 when [block] returns and as 0 when it throws; what it throws goes on. */
private inline fun <T> MetricEvent.countAndCatch(metricName: String, block: () -> T): T =
    try {
        block().also { addCounter(metricName, 1.0) }
    } catch (e: Throwable) {
        addCounter(metricName, 0.0)
        throw e
    }

/**
 * Both fields are set once, and each call builds and records its own metric event, so no counter
 * carries over from one read to the next.
 */
class InstrumentedJSONParser(
    private val metrics: ServiceMetrics,
    private val logger: PlainLogger,
) {
    /**
     * Returns null when the key is absent or its value is not a boolean. For a key "active"
     * holding true, counter Valid.active is 1. If it holds "yes", the counter is 0 and the error
     * is logged.
     */
    fun optBooleanInstrumented(
        name: String,
        jsonObject: JSONObject,
    ): Boolean? {
        val platformMetrics = metrics.metrics
        // A fresh event per call keeps one field's counter apart from another's.
        val metricEvent = platformMetrics.createMetricEvent(metrics.serviceName, DESERIALIZE_RESPONSE_BODY)
        try {
            // An absent key returns before any counter is added, so the recorded event has no
            // Valid counter and absence is not counted as a failure.
            if (!jsonObject.has(name)) {
                return null
            }
            val metricNameValid = composeValidMetricName(name)
            val res =
                metricEvent.countAndCatch(metricNameValid) {
                    jsonObject.getBoolean(name)
                }
            return res
        } catch (e: JSONException) {
            // The log names the key, the target type and the metric event, not the exception
            // message.
            logger.error("Unable to parse $name to ${Boolean::class.simpleName} from JSON Object: " + "$metricEvent")
            return null
        } finally {
            // Runs after the return value is fixed, so the event is recorded once on every exit,
            // including errors other than JSONException that still propagate.
            platformMetrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Same flow as optBooleanInstrumented, yielding a string or null.
     */
    fun optStringInstrumented(
        name: String,
        jsonObject: JSONObject,
    ): String? {
        val platformMetrics = metrics.metrics
        val metricEvent = platformMetrics.createMetricEvent(metrics.serviceName, DESERIALIZE_RESPONSE_BODY)
        try {
            if (!jsonObject.has(name)) {
                return null
            }
            val metricNameValid = composeValidMetricName(name)
            val res =
                metricEvent.countAndCatch(metricNameValid) {
                    jsonObject.getString(name)
                }
            return res
        } catch (e: JSONException) {
            logger.error("Unable to parse $name to ${String::class.simpleName} from JSON Object: " + "$metricEvent")
            return null
        } finally {
            platformMetrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Same flow, yielding a long or null.
     */
    fun optLongInstrumented(
        name: String,
        jsonObject: JSONObject,
    ): Long? {
        val platformMetrics = metrics.metrics
        val metricEvent = platformMetrics.createMetricEvent(metrics.serviceName, DESERIALIZE_RESPONSE_BODY)
        try {
            if (!jsonObject.has(name)) {
                return null
            }
            val metricNameValid = composeValidMetricName(name)
            val res =
                metricEvent.countAndCatch(metricNameValid) {
                    jsonObject.getLong(name)
                }
            return res
        } catch (e: JSONException) {
            logger.error("Unable to parse $name to ${Long::class.simpleName} from JSON Object: " + "$metricEvent")
            return null
        } finally {
            platformMetrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Same flow, yielding a nested object or null.
     */
    fun optJSONObjectInstrumented(
        name: String,
        jsonObject: JSONObject,
    ): JSONObject? {
        val platformMetrics = metrics.metrics
        val metricEvent = platformMetrics.createMetricEvent(metrics.serviceName, DESERIALIZE_RESPONSE_BODY)
        try {
            if (!jsonObject.has(name)) {
                return null
            }
            val metricNameValid = composeValidMetricName(name)
            val res =
                metricEvent.countAndCatch(metricNameValid) {
                    jsonObject.getJSONObject(name)
                }
            return res
        } catch (e: JSONException) {
            logger.error("Unable to parse $name to ${JSONObject::class.simpleName} from JSON Object: " + "$metricEvent")
            return null
        } finally {
            platformMetrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Same flow, yielding an array or null.
     */
    fun optJSONArrayInstrumented(
        name: String,
        jsonObject: JSONObject,
    ): JSONArray? {
        val platformMetrics = metrics.metrics
        val metricEvent = platformMetrics.createMetricEvent(metrics.serviceName, DESERIALIZE_RESPONSE_BODY)
        try {
            if (!jsonObject.has(name)) {
                return null
            }
            val metricNameValid = composeValidMetricName(name)
            val res =
                metricEvent.countAndCatch(metricNameValid) {
                    jsonObject.getJSONArray(name)
                }
            return res
        } catch (e: JSONException) {
            logger.error("Unable to parse $name to ${JSONArray::class.simpleName} from JSON Object: " + "$metricEvent")
            return null
        } finally {
            platformMetrics.recordMetric(metricEvent, null)
        }
    }

    private inline fun <reified T> JSONObject.optInstrumented(
        name: String,
        fn: (String) -> T,
        default: T,
    ): T {
        val platformMetrics = metrics.metrics
        val metricEvent = platformMetrics.createMetricEvent(metrics.serviceName, DESERIALIZE_RESPONSE_BODY)
        try {
            if (!has(name)) {
                return default
            }
            val metricNameValid = composeValidMetricName(name)
            val res =
                metricEvent.countAndCatch(metricNameValid) {
                    fn(name)
                }
            return res
        } catch (e: JSONException) {
            logger.error("Unable to parse $name to ${T::class.simpleName} from JSON Object: " + "$metricEvent")
            return default
        } finally {
            platformMetrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Prefixes the key as given, so key "steps" yields counter "Valid.steps".
     */
    private fun composeValidMetricName(keyName: String) = "Valid.$keyName"
}
