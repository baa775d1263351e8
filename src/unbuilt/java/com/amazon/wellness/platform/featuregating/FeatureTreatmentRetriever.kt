/*
 * Fetches treatment strings for a set of feature names from a remote gating service over HTTP.
 * retrieveTreatments gets an access token and builds a JSON request holding the token, the
 * features and the app's version name. It posts that request and hands the response to
 * parseResponse, which maps each feature id to its treatment. Failures surface as
 * FeatureGatingClientException subtypes: token errors, connection errors, HTTP errors split by
 * whether the status is retryable, and bodies that do not match the expected JSON. The whole call
 * runs inside the metrics wrapper named "retrieve".
 */
package com.amazon.wellness.platform.featuregating

import android.content.Context

import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.amazon.wellness.platform.util.OkHttpIOException
import com.amazon.wellness.platform.util.executeSuspend
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * The primary constructor takes the HTTP client, metrics and mapper from the caller, so they can
 * be replaced.
 */
class FeatureTreatmentRetriever constructor(
    private val authentication: Authentication,
    private val httpClient: OkHttpClient,
    private val metrics: ServiceMetrics,
    private val mapper: ObjectMapper
) {
    /**
     * Builds a fresh OkHttpClient and Jackson mapper per instance, with metrics created from the
     * context under TAG.
     */
    constructor(
        context: Context,
        authentication: Authentication
    ) : this(
        authentication = authentication,
        httpClient = OkHttpClient(),
        metrics = createServiceMetrics(context, TAG),
        mapper = jacksonObjectMapper()
    )

    /**
     * Retrieves treatments for the given features using the supplied [authentication]
     * @param features features to retrieve treatment strings for.
     * @return map of string treatments for the given features.
     */
    @Throws(FeatureGatingClientException::class)
    internal suspend fun retrieveTreatments(features: Set<String>): Map<String, String> {
        return metrics.decorate("retrieve") {
            AxleLog.info(TAG, "Retrieving features $features from FGS.")

            // Retrieve IDP access token and build the http request.
            val accessToken = try {
                // Any exception from token retrieval is wrapped as AccessTokenRetrievalError, so
                // no request is built or sent without a token.
                authentication.getAccessToken()
            } catch (e: Exception) {
                // Failure to get access token.
                throw FeatureGatingClientException.AccessTokenRetrievalError(e)
            }
            val serviceRequest =
                FeatureGatingServiceRequest(accessToken, features, BuildInfo.current().versionName)
            val serviceRequestJson = mapper.writeValueAsString(serviceRequest)
            val requestBody = RequestBody.create(MEDIA_TYPE, serviceRequestJson)
            // The same token travels twice: inside the JSON body and in the "Map" header.
            val request = Request.Builder()
                .addHeader("Map", accessToken)
                .url(PROVIDER_URL)
                .post(requestBody).build()

            // execute http request and process the response
            try {
                val result = httpClient.newCall(request).executeSuspend()
                // Errors raised while parsing are not OkHttpIOException, so neither catch below
                // handles them.
                parseResponse(result)
            } catch (e: OkHttpIOException.OkHttpServiceException) {
                // The helper throws the chosen exception itself rather than returning it.
                throw convertToFeatureGatingClientException(e)
            } catch (e: OkHttpIOException.OkHttpClientException) {
                // Failure to connect to FG service.
                AxleLog.error(TAG, "Failure invoking feature gating service.", e)
                // A connection-level failure has no HTTP status, so this ServiceError is built
                // from the message alone.
                throw FeatureGatingClientException.ServiceError(e.message)
            }
        }
    }

    private fun parseResponse(response: Response): Map<String, String> {
        // The body is read once and closed by use, and the raw text is kept so it can go into the
        // error message; a missing body gives null.
        val responseData = response.body?.use { it.string() }
        try {
            val featureData: FeatureGatingServiceResponse =
                mapper.readValue(responseData, FeatureGatingServiceResponse::class.java)
            // For a repeated featureId, toMap keeps the last pair. For example, entries (a, "on")
            // then (a, "off") give {a=off}.
            val featureTreatments = featureData.features.map { it.featureId to it.treatment }.toMap()
            return featureTreatments
        } catch (ioException: IOException) {
            // The response payload did not match the expected pojo format.
            AxleLog.error(TAG, "Service invocation failed. JSON Response: $responseData", ioException)
            throw FeatureGatingClientException.JsonSerializationException("JSON Response: $responseData", ioException)
        }
    }

    private fun convertToFeatureGatingClientException(ex: OkHttpIOException.OkHttpServiceException): FeatureGatingClientException {
        // For example, 503 gives RetryableServiceError, while 502 or 404 give a plain ServiceError
        // with the code attached.
        if (isRetryableHttpStatusCode(ex.code)) {
            AxleLog.error(
                TAG,
                "Feature Gating retryable service invocation failure. Status Code: ${ex.code} message: ${ex.message}"
            )
            throw FeatureGatingClientException.RetryableServiceError(ex.message, ex.code)
        } else {
            AxleLog.error(
                TAG,
                "Feature Gating service invocation failure. Status Code: ${ex.code} message: ${ex.message}"
            )
            throw FeatureGatingClientException.ServiceError(ex.message, ex.code)
        }
    }

    private fun isRetryableHttpStatusCode(statusCode: Int): Boolean {
        return when (statusCode) {
            // Only these two codes count as retryable; every other status, including other 5xx
            // codes, does not.
            500, 503 -> true // SERVER_ERROR, SERVICE_UNAVAILABLE
            else -> false
        }
    }

    companion object {
        private const val TAG = "FeatureTreatmentRetriever"
        /**
         * Used as the content type of every request body.
         */
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        private const val PROVIDER_URL = "https://gating-service.example/v1/features"
    }
}
