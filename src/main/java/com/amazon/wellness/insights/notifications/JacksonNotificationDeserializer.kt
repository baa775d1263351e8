/*
 * Turns a map of algorithm compute responses, keyed by compute type, into one set of insights
 * notifications by parsing each response's JSON with Jackson. Each response is parsed on its own
 * by readValue, and a parse that throws an Exception is logged and dropped, so one bad payload
 * does not fail the whole call. The whole call and each parse each emit a metric event with a
 * success counter, error-type counters and elapsed time.
 */
package com.amazon.wellness.insights.notifications

import com.amazon.wellness.connectivity.fitnessData.AlgorithmComputeResponse
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.withContext
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.util.Date
import com.amazon.wellness.insights.createInsightsLogger

/**
 * A [NotificationDeserializer] that uses the Jackson JSON serialization library.
 */
class JacksonNotificationDeserializer(metricsFactory: (source: String) -> ServiceMetrics) :
    NotificationDeserializer {
    /**
     * One mapper is shared by every parse and is configured once in init, before any call can use
     * it.
     */
    private val objectMapper = ObjectMapper()

    private val metrics = metricsFactory("JacksonNotificationDeserializer")

    init {
        objectMapper.registerKotlinModule()
        // Unknown fields are ignored, so a payload such as {"notifications":[...],"extra":1} still
        // parses and the extra field is dropped.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }

    override suspend fun deserialize(input: Map<String, AlgorithmComputeResponse>): Set<InsightsNotification> =
        withContext(defaultDispatcher) {
            val platformMetrics = metrics.metrics
            val event = platformMetrics.createMetricEvent(metrics.serviceName, "deserialize")
            // Records success rate, error type and duration of the operation
            try {
                val startTime = Date().time
                try {
                    var errorName: String? = null
                    try {
                        // Null parses and payloads with no notifications field are skipped, and
                        // toSet merges equal notifications from different compute types. An empty
                        // map yields an empty set and still records a success.
                        input
                            .mapNotNull { readValue(it.key, it.value) }
                            .mapNotNull { it.notifications }
                            .flatten()
                            .toSet()
                    } catch (e: Throwable) {
                        // A Jackson JsonParseException, for example, gives counters SuccessRate=0,
                        // Error.JsonParseException=1 and SuccessRate.Error.JsonParseException=1.
                        errorName = "Error." + e.javaClass.simpleName
                        throw e
                    } finally {
                        // errorName is still null only when the block finished without throwing.
                        if (errorName == null) {
                            event.addCounter("SuccessRate", 1.0)
                        } else {
                            event.addCounter("SuccessRate", 0.0)
                            event.addCounter(errorName, 1.0)
                            event.addCounter("SuccessRate.$errorName", 1.0)
                        }
                    }
                } finally {
                    // Elapsed milliseconds are recorded on failure too.
                    event.addTimer("Time", Date().time - startTime)
                }
            } finally {
                // This sits in the outermost finally, so exactly one event is recorded per call
                // whatever happens.
                platformMetrics.recordMetric(event, null)
            }
        }

    /**
     * The metric name carries the compute type, so each type gets its own success and timing
     * figures.
     */
    private fun readValue(
        type: String,
        response: AlgorithmComputeResponse
    ): InternalInsightsNotification? {
        // The inner blocks record the failure and rethrow it. This catch then logs the Exception
        // and returns null, while an Error still propagates.
        return try {
            val platformMetrics = metrics.metrics
            val event = platformMetrics.createMetricEvent(metrics.serviceName, "readValue-$type")
            // Records success rate, error type and duration of the operation
            try {
                val startTime = Date().time
                try {
                    var errorName: String? = null
                    try {
                        objectMapper
                            .readValue(response.response, InternalInsightsNotification::class.java)
                    } catch (e: Throwable) {
                        errorName = "Error." + e.javaClass.simpleName
                        throw e
                    } finally {
                        if (errorName == null) {
                            event.addCounter("SuccessRate", 1.0)
                        } else {
                            event.addCounter("SuccessRate", 0.0)
                            event.addCounter(errorName, 1.0)
                            event.addCounter("SuccessRate.$errorName", 1.0)
                        }
                    }
                } finally {
                    event.addTimer("Time", Date().time - startTime)
                }
            } finally {
                platformMetrics.recordMetric(event, null)
            }
        } catch (e: Exception) {
            log.e("Failed to read notifications response for algorithm compute type $type", e)
            null
        }
    }

    /**
     * Mirrors the top-level JSON object, and a payload without notifications parses to null here.
     */
    private data class InternalInsightsNotification(
        val notifications: List<InsightsNotification>?
    )
}

/**
 * Logger for this file's deserialization failures.
 */
private val log = createInsightsLogger("JacksonNotificationDeserializer")
