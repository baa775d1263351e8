/*
 * Fetches feature treatments from a remote flag service and builds a serialized service context.
 * retrieveTreatments gets an access token, builds a request carrying the app version name, passes
 * its JSON tree through the shared request transformer, posts it, and parses the reply into a map
 * from feature id to treatment. Each call records one metric event holding success counters and
 * elapsed time, whether it succeeds or throws. buildServiceContext runs the same transformer over
 * an empty object, and handleServiceOpaqueContextRetrieval renames a "Devices" field before
 * serializing. HTTP status failures become FeatureGatingClientException variants, and only 500 and
 * 503 are marked retryable.
 */
package com.amazon.wellness.featuregate

import android.content.Context

import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.featuregating.FeatureGatingClientException
import com.amazon.wellness.platform.featuregating.FeatureRequestTransformer
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.util.OkHttpIOException
import com.amazon.wellness.platform.util.executeSuspend
import com.amazon.wellness.platform.util.serviceUrl
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import java.io.IOException
import java.util.Date

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Retrieves feature treatments from the feature gating service.
 */
class FeatureTreatmentRetriever(
    context: Context,
    private val authentication: Authentication = Authentication(context),
    private val httpClient: OkHttpClient = OkHttpClient(),
    private val metrics: ServiceMetrics = createServiceMetrics(context, TAG),
    private val mapper: ObjectMapper = jacksonObjectMapper(),
    private val buildInfo: suspend () -> BuildInfo = { BuildInfo.currentAsync() },
    private val requestTransformer: suspend () -> FeatureRequestTransformer =
        AxleFeatureGateShared.featureRequestTransformer::await
) {

    companion object {
        private const val PROVIDER_URL = "https://gate.service.example/v1/flags"
        private const val TAG = "FeatureTreatmentRetriever"
        /**
         * toMediaTypeOrNull returns null instead of throwing if the string cannot be parsed.
         */
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
    }

    /**
     * Retrieves a set of feature treatments for the supplied feature identifiers.
     *
     * @throws FeatureGatingClientException - error retrieving the access token or invoking the feature gating service
     */
    @Throws(FeatureGatingClientException::class, IOException::class)
    suspend fun retrieveTreatments(features: Set<String>): Map<String, String> {
        // Three nested try blocks set the order of metric work: the inner finally adds counters,
        // the middle adds the timer, and the outer records the event, so it is recorded even when
        // the call throws.
        val serviceMetrics = metrics.metrics
        val metricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, "retrieve")
        return try {
            val startTime = Date().time
            try {
                // Stays null only if the inner block finishes without throwing, which the finally
                // uses to pick success or failure counters.
                var error: String? = null
                try {
                    AxleLog.info(TAG, "Retrieving features $features from FGS.")

                    val token = try {
                        authentication.getAccessToken()
                    } catch (ex: Exception) {
                        // Any failure while getting the token is wrapped, so its metric name
                        // becomes "Error.AccessTokenRetrievalError".
                        throw FeatureGatingClientException.AccessTokenRetrievalError(ex)
                    }
                    val request = FeatureGatingServiceRequest(token, features, buildInfo().versionName)

                    // Converted to a tree so the transformer can edit fields before the body is
                    // serialized.
                    val requestJsonTree = mapper.valueToTree<JsonNode>(request)
                    val transformedRequest = requestTransformer().transform(requestJsonTree)

                    val httpRequest = Request.Builder()
                        .addHeader("Map", token)
                        .url(serviceUrl(PROVIDER_URL))
                        .post(RequestBody.create(MEDIA_TYPE, mapper.writeValueAsString(transformedRequest)))
                        .build()

                    try {
                        // The parsed map is the value of this try and so the function's result.
                        parseResponse(httpClient.newCall(httpRequest).executeSuspend())
                    } catch (ex: OkHttpIOException.OkHttpServiceException) {
                        // The helper throws the mapped exception itself, choosing retryable or not
                        // from the status code.
                        throw convertToFeatureGatingClientException(ex)
                    } catch (ex: OkHttpIOException.OkHttpClientException) {
                        AxleLog.error(TAG, "Failure invoking feature gating service.", ex)
                        throw FeatureGatingClientException.ServiceError(ex.message)
                    }
                } catch (t: Throwable) {
                    // Catches any Throwable, including cancellation. For example, a
                    // RetryableServiceError adds SuccessRate 0.0, "Error.RetryableServiceError"
                    // 1.0 and "SuccessRate.Error.RetryableServiceError" 1.0 before it is rethrown.
                    error = "Error.${t.javaClass.simpleName}"
                    throw t
                } finally {
                    if (error == null) {
                        metricEvent.addCounter("SuccessRate", 1.0)
                    } else {
                        metricEvent.addCounter("SuccessRate", 0.0)
                        metricEvent.addCounter(error, 1.0)
                        metricEvent.addCounter("SuccessRate.$error", 1.0)
                    }
                }
            } finally {
                // Wall-clock milliseconds since startTime, added on success and on failure.
                metricEvent.addTimer("Time", Date().time - startTime)
            }
        } finally {
            serviceMetrics.recordMetric(metricEvent, null)
        }
    }

    // Starting from an empty object, the result holds only what the transformer adds.
    internal suspend fun buildServiceContext(): JsonNode {
        val defaultContext = mapper.createObjectNode()
        return requestTransformer().transform(defaultContext)
    }

    /**
     * Builds the opaque service context, renaming its "Devices" field to "devices".
     *
     * @return The json representation of the context in the format read by the FGS service
     */
    @Throws(JsonProcessingException::class)
    suspend fun handleServiceOpaqueContextRetrieval(): String {
        val context = buildServiceContext()
        // The rename copies the value under "devices", replacing any existing "devices" value, and
        // then removes "Devices".
        if (context.has("Devices")) {
            (context as ObjectNode).set<JsonNode>("devices", context.get("Devices"))
            context.remove("Devices")
        }
        return mapper.writeValueAsString(context)
    }

    @Throws(FeatureGatingClientException.JsonSerializationException::class, IOException::class)
    private fun parseResponse(response: Response): Map<String, String> {
        // use closes the body after it is read once; a missing body gives null here.
        val jsonResponse = response.body?.use { it.string() }
        try {
            val responseObject = mapper.readValue(jsonResponse, FeatureGatingServiceResponse::class.java)
            // A null features list gives an empty map. Entries missing an id or treatment are
            // dropped, and for duplicate ids toMap keeps the last one.
            return responseObject.features.orEmpty().mapNotNull { feature ->
                feature.featureId?.let { id -> feature.treatment?.let { id to it } }
            }.toMap()
        } catch (ex: IOException) {
            // Jackson's JsonProcessingException extends IOException, so parse failures are logged
            // with the raw body and rethrown as JsonSerializationException.
            AxleLog.error(TAG, "Service invocation failed. JSON Response: $jsonResponse", ex)
            throw FeatureGatingClientException.JsonSerializationException("JSON Response: $jsonResponse", ex)
        }
    }

    @Throws(FeatureGatingClientException.RetryableServiceError::class, FeatureGatingClientException.ServiceError::class)
    private fun convertToFeatureGatingClientException(ex: OkHttpIOException.OkHttpServiceException): FeatureGatingClientException {
        if (isRetryableHttpStatusCode(ex.code)) {
            AxleLog.error(TAG, "Feature Gating retryable service invocation failure. Status Code: ${ex.code} message: ${ex.message}")
            throw FeatureGatingClientException.RetryableServiceError(ex.message, ex.code)
        }
        AxleLog.error(TAG, "Feature Gating service invocation failure. Status Code: ${ex.code} message: ${ex.message}")
        throw FeatureGatingClientException.ServiceError(ex.message, ex.code)
    }

    // For example, 503 gives RetryableServiceError, while 502 or 404 give ServiceError.
    private fun isRetryableHttpStatusCode(statusCode: Int) = statusCode == 500 || statusCode == 503
}
