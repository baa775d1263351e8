/*
 * Resolves the ingestion service endpoint from the connectivity remote configuration and records
 * metrics for each lookup. getIngestionServiceEndpoint calls getIngestionServiceEndpointFromArcus,
 * which reads fitnessIngestionService.endpoint and returns null when the configuration fails JSON
 * parsing. The public method then turns a null or empty result into
 * IngestionEndpointConfigurationException. Each method creates its own metric event, adds a "Time"
 * timer in an inner finally and records the event in an outer finally, so the event is recorded
 * even when an exception escapes.
 */
package com.amazon.wellness.connectivity.configuration

import android.content.Context
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.remoteconfiguration.types.AxleConnectivityRemoteConfig
import java.util.Date
import org.json.JSONException

/**
 * Gets the ingestion endpoint from Arcus through [remoteConfigurationProvider].
 */
class HealthtechIngestionEndpointProvider(
    private val context: Context,
    private val remoteConfigurationProvider: ConnectivityRemoteConfigurationProvider,
    metrics: Metrics,
    logger: Logger,
) {
    private val logger: ScopedLogger = ScopedLogger(logger, LOG_TAG, "")
    private val metrics: ServiceMetrics = ServiceMetrics(metrics, SERVICE_NAME)

    /**
     * Returns a non-empty endpoint or throws. Any Throwable from the lookup, including the
     * configuration exception thrown below, is rethrown after its name is added to the metrics.
     */
    suspend fun getIngestionServiceEndpoint(): String {
        val metricsRecorder = metrics.metrics
        val metricEvent: MetricEvent = metricsRecorder.createMetricEvent(metrics.serviceName, MethodName.GET_INGESTION_ENDPOINT)

        try {
            val startTime = Date().time
            try {
                // Name of the failure, recorded alongside the success rate
                var errorName: String? = null
                try {
                    val endpoint: String? = getIngestionServiceEndpointFromArcus()

                    if (endpoint != null && endpoint.isNotEmpty()) {
                        logger.debug("Current ingestion endpoint is $endpoint")
                        return endpoint
                    } else {
                        val message = "Failed to retrieve IngestionService endpoint. Got value: $endpoint"
                        logger.error(message)
                        throw IngestionEndpointConfigurationException(message)
                    }
                } catch (e: Throwable) {
                    // For example, the exception thrown above yields
                    // "Error.IngestionEndpointConfigurationException". A successful return leaves
                    // errorName null, which is how the finally block tells success from failure.
                    errorName = "Error." + e.javaClass.simpleName
                    throw e
                } finally {
                    // Success adds SuccessRate 1.0. Failure adds SuccessRate 0.0 plus one counter
                    // for the error name and one for SuccessRate.<errorName>.
                    if (errorName == null) {
                        metricEvent.addCounter("SuccessRate", 1.0)
                    } else {
                        metricEvent.addCounter("SuccessRate", 0.0)
                        metricEvent.addCounter(errorName, 1.0)
                        metricEvent.addCounter("SuccessRate.$errorName", 1.0)
                    }
                }
            } finally {
                metricEvent.addTimer("Time", (Date().time - startTime).toDouble())
            }
        } finally {
            metricsRecorder.recordMetric(metricEvent, null)
        }
    }

    /**
     * Returns null on a JSONException or a missing endpoint. Other exceptions from the provider
     * propagate after the failure counter is set.
     */
    internal suspend fun getIngestionServiceEndpointFromArcus(): String? {
        val metricsRecorder = metrics.metrics
        val metricEvent: MetricEvent = metricsRecorder.createMetricEvent(metrics.serviceName, MethodName.GET_INGESTION_ENDPOINT_ARCUS)

        try {
            val startTime = Date().time
            try {
                val connectivityConfig: AxleConnectivityRemoteConfig = try {
                    remoteConfigurationProvider.getConnectivityConfiguration()
                } catch (e: Exception) {
                    metricEvent.addCounter(MetricName.FAILED_GET_ARCUS_INGESTION_ENDPOINT, 1.0)

                    if (e is JSONException) {
                        logger.warn("JSON Parse error while getting Arcus configuration for Ingestion Endpoint")
                    } else {
                        throw e
                    }

                    // Returning from inside the catch still runs both finally blocks, so the timer
                    // is added and the event is recorded.
                    return null
                }
                val endpoint = connectivityConfig.fitnessIngestionService?.endpoint
                // Adds 1.0 for a null or empty endpoint and 0.0 otherwise. The counter is emitted
                // on every path that reaches here, so a failure rate can be derived.
                metricEvent.addCounter(
                    MetricName.FAILED_GET_ARCUS_INGESTION_ENDPOINT,
                    if (endpoint.isNullOrEmpty()) 1.0 else 0.0
                )
                return endpoint
            } finally {
                metricEvent.addTimer("Time", (Date().time - startTime).toDouble())
            }
        } finally {
            metricsRecorder.recordMetric(metricEvent, null)
        }
    }

    private companion object {
        const val LOG_TAG = "IngestionEndpointProvider"
        const val SERVICE_NAME: String = "IngestionEndpointProvider"

        private object MethodName {
            const val GET_INGESTION_ENDPOINT = "getIngestionServiceEndpoint"
            const val GET_INGESTION_ENDPOINT_ARCUS = "getIngestionServiceEndpointFromArcus"
        }

        private object MetricName {
            const val FAILED_GET_ARCUS_INGESTION_ENDPOINT = "failedGetArcusIngestionEndpoint"
        }
    }
}
