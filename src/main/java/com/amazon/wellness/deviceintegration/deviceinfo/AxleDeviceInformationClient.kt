/*
 * Calls a remote device information service over HTTP to report a discovered device, list a user's
 * devices, and list endpoints with their capabilities, returning each JSON reply as a typed
 * response. Each public operation fetches an access token, builds an OkHttp request under baseUrl,
 * runs it through a retry wrapper that clones the call for each attempt, and decodes the body with
 * the shared Jackson mapper. Every public operation records one metric event with a success-rate
 * counter, plus a duration timer on success or error counters named after the thrown exception.
 * The helpers also emit separate single-counter error events tagged with the same operation name.
 * Token failures, a failed retry result and unreadable JSON are turned into
 * DeviceInformationClientException subtypes.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import android.content.Context
import android.os.SystemClock
import com.amazon.wellness.deviceintegration.util.HTTPHeader
import com.amazon.wellness.deviceintegration.util.HTTPMediaType
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.coroutines.RetryResult
import com.amazon.wellness.platform.coroutines.RetryStrategy
import com.amazon.wellness.platform.coroutines.retry
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.util.OkHttpErrorClassification
import com.amazon.wellness.platform.util.OkHttpIOException
import com.amazon.wellness.platform.util.executeSuspend
import com.amazon.wellness.platform.util.serviceUrl
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * DeviceInformationClient implementation in Axle that routes requests to the actual DeviceInfo service.
 *
 * @property httpClient The OkHttpClient to use to make HTTP requests.
 * @property authentication The Authentication object from Axle to retrieve tokens from.
 * @property metrics The ServiceMetrics instance to use to emit metrics.
 * @property mapper The ObjectMapper instance to use to serialize and deserialize JSON objects.
 * @property baseUrl The base URL of the Device Info Service.
 */
class AxleDeviceInformationClient(
    context: Context,
    private val authentication: Authentication = Authentication(context),
    private val httpClient: OkHttpClient = OkHttpClient(),
    private val metrics: ServiceMetrics = context.createServiceMetrics(TAG),
    private val mapper: ObjectMapper = createClientObjectMapper(),
    private val baseUrl: HttpUrl = SERVICE_ENDPOINT_URL.toHttpUrl()
) : DeviceInformationClient {

    /**
     * Posts the device type and serial number, wrapped in a ServerDeviceIdentifier with the debug
     * flag, as JSON to the discovery report path and returns the decoded reply. The metric event
     * is created before the outer try so that the finally block can record it whether the call
     * returns or throws.
     */
    override suspend fun reportDiscovery(
        deviceType: String,
        deviceSerialNumber: String,
        debug: Boolean
    ): ReportDiscoveryResponse {
        val serviceMetrics = metrics.metrics
        val metricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, Metrics.OperationName.REPORT_DISCOVERY)
        try {
            // The start time comes from the elapsed-realtime clock, which keeps counting through
            // deep sleep and does not move when the wall clock is changed, so the measured
            // duration stays valid.
            val startTimeNs = SystemClock.elapsedRealtimeNanos()
            // The inner try covers token retrieval, serialization, the call and parsing, so a
            // throwable from any of these steps is counted before it is rethrown.
            val deviceInfoName = try {
                AxleLog.info(TAG, "Reporting device discovery to Device Info Service.")
                val requestBody = RequestBody.create(
                    HTTPMediaType.JsonUtf8.value,
                    mapper.writeValueAsString(
                        ReportDiscoveryRequest(
                            ServerDeviceIdentifier(deviceType, deviceSerialNumber),
                            debug
                        )
                    )
                )
                // Segments are appended to the base path in order, giving base/discovery/report,
                // and addPathSegment encodes each one.
                val url = baseUrl.newBuilder().addPathSegment(Path.Discovery.value)
                    .addPathSegment(Path.Report.value).build()
                // The token is fetched while the request is being built, so a token failure ends
                // the operation before any network call is made.
                val httpRequest = Request.Builder()
                    .addHeader(
                        HTTPHeader.Map.value,
                        retrieveAccessToken(Metrics.OperationName.REPORT_DISCOVERY)
                    )
                    .url(serviceUrl(url))
                    .post(requestBody)
                    .build()
                // Three retries are requested here, overriding the helper's default of one.
                val response = executeCallWithRetryStrategy(
                    Metrics.OperationName.REPORT_DISCOVERY,
                    httpRequest,
                    maxRetries = 3
                )
                // The parsed object becomes the value of the inner try and so of deviceInfoName.
                parseResponseBody(
                    response,
                    ReportDiscoveryResponse::class.java,
                    Metrics.OperationName.REPORT_DISCOVERY
                )
            } catch (e: Throwable) {
                // A failure counts against the success rate and is counted by its exception type.
                val errorName = "Error." + e.javaClass.simpleName
                metricEvent.addCounter("SuccessRate", 0.0)
                metricEvent.addCounter(errorName, 1.0)
                // For example, a ServiceError from the retry helper yields the counters
                // Error.ServiceError and SuccessRate.Error.ServiceError, each set to 1.0.
                metricEvent.addCounter("SuccessRate.$errorName", 1.0)
                // Rethrowing skips the success counter and timer below, but the finally block
                // still records the event.
                throw e
            }
            // The success counter and timer are added only when the inner block returns, so failed
            // calls carry no duration.
            metricEvent.addCounter("SuccessRate", 1.0)
            // Elapsed nanoseconds are divided by the nanoseconds in one millisecond, 1,000,000, so
            // 250,000,000 ns is recorded as 250.0 ms.
            metricEvent.addTimer(
                "Time",
                (SystemClock.elapsedRealtimeNanos() - startTimeNs).toDouble() /
                    TimeUnit.NANOSECONDS.convert(1L, TimeUnit.MILLISECONDS)
            )
            return deviceInfoName
        } finally {
            // Because recording happens in finally, each call records this event exactly once, in
            // addition to any events the helpers emitted.
            serviceMetrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Sends an authorized GET to the devices path and decodes the reply as ListDevicesResponse,
     * with the same metric handling as reportDiscovery.
     */
    override suspend fun listDevices(): ListDevicesResponse {
        val serviceMetrics = metrics.metrics
        val metricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, Metrics.OperationName.LIST_DEVICES)
        try {
            val startTimeNs = SystemClock.elapsedRealtimeNanos()
            val listDevicesResponse = try {
                AxleLog.info(TAG, "Fetching devices for user from Device Info Service.")
                // The resulting URL is the base path plus a single devices segment.
                val url = baseUrl.newBuilder().addPathSegment(Path.Devices.value).build()
                val httpRequest = Request.Builder()
                    .addHeader(
                        HTTPHeader.Map.value,
                        retrieveAccessToken(Metrics.OperationName.LIST_DEVICES)
                    )
                    .get().url(serviceUrl(url)).build()
                val response =
                    executeCallWithRetryStrategy(Metrics.OperationName.LIST_DEVICES, httpRequest, maxRetries = 3)
                parseResponseBody(
                    response,
                    ListDevicesResponse::class.java,
                    Metrics.OperationName.LIST_DEVICES
                )
            } catch (e: Throwable) {
                // The naming matches reportDiscovery: the exception's simple class name after
                // Error. keys both error counters.
                val errorName = "Error." + e.javaClass.simpleName
                metricEvent.addCounter("SuccessRate", 0.0)
                metricEvent.addCounter(errorName, 1.0)
                metricEvent.addCounter("SuccessRate.$errorName", 1.0)
                throw e
            }
            metricEvent.addCounter("SuccessRate", 1.0)
            metricEvent.addTimer(
                "Time",
                (SystemClock.elapsedRealtimeNanos() - startTimeNs).toDouble() /
                    TimeUnit.NANOSECONDS.convert(1L, TimeUnit.MILLISECONDS)
            )
            return listDevicesResponse
        } finally {
            serviceMetrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Sends an authorized GET to the capabilities path and decodes the reply as
     * ListEndpointsAndCapabilitiesResponse, with the same metric handling as the other operations.
     */
    override suspend fun listEndpointsAndCapabilities(): ListEndpointsAndCapabilitiesResponse {
        val serviceMetrics = metrics.metrics
        val metricEvent = serviceMetrics.createMetricEvent(
            metrics.serviceName,
            Metrics.OperationName.LIST_ENDPOINTS_AND_CAPABILITIES
        )
        try {
            val startTimeNs = SystemClock.elapsedRealtimeNanos()
            val listEndpointsAndCapabilitiesResponse = try {
                AxleLog.info(TAG, "Fetching endpoints and capabilities for user from Device Info Service.")
                // The resulting URL is the base path plus a single capabilities segment.
                val url = baseUrl.newBuilder().addPathSegment(Path.Capabilities.value).build()
                val httpRequest = Request.Builder()
                    .addHeader(
                        HTTPHeader.Map.value,
                        retrieveAccessToken(Metrics.OperationName.LIST_ENDPOINTS_AND_CAPABILITIES)
                    )
                    .get().url(serviceUrl(url)).build()
                val response = executeCallWithRetryStrategy(
                    Metrics.OperationName.LIST_ENDPOINTS_AND_CAPABILITIES,
                    httpRequest,
                    maxRetries = 3
                )
                parseResponseBody(
                    response,
                    ListEndpointsAndCapabilitiesResponse::class.java,
                    Metrics.OperationName.LIST_ENDPOINTS_AND_CAPABILITIES
                )
            } catch (e: Throwable) {
                val errorName = "Error." + e.javaClass.simpleName
                metricEvent.addCounter("SuccessRate", 0.0)
                metricEvent.addCounter(errorName, 1.0)
                metricEvent.addCounter("SuccessRate.$errorName", 1.0)
                throw e
            }
            metricEvent.addCounter("SuccessRate", 1.0)
            metricEvent.addTimer(
                "Time",
                (SystemClock.elapsedRealtimeNanos() - startTimeNs).toDouble() /
                    TimeUnit.NANOSECONDS.convert(1L, TimeUnit.MILLISECONDS)
            )
            return listEndpointsAndCapabilitiesResponse
        } finally {
            serviceMetrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Builds one OkHttp Call and gives the retry helper a constant strategy made from baseDelay,
     * jitterRange and maxRetries, then turns the RetryResult into either a Response or a thrown
     * exception.
     */
    private suspend fun executeCallWithRetryStrategy(
        operationName: String,
        httpRequest: Request,
        maxRetries: Int = 1,
        baseDelay: Int = 500,
        jitterRange: Int = 50
    ): Response =
        when (
            val result =
                httpClient.newCall(httpRequest).let { call ->
                    retry(RetryStrategy.Constant(baseDelay, jitterRange, maxRetries)) {
                        // An OkHttp Call can be executed only once, so each attempt runs a fresh
                        // clone of the original call.
                        executeCall(operationName, call.clone())
                    }
                }
        ) {
            is RetryResult.Success<Response> -> {
                // The Response is returned unread. The caller owns it, and parseResponseBody
                // closes its body.
                AxleLog.info(TAG, "HTTP Request with retries was successful: ${result.value}")
                result.value
            }

            is RetryResult.Failure<Response> -> {
                AxleLog.info(TAG, "HTTP Request with retries was unsuccessful. Error message: ${result.thrown?.message}")
                // A failure result becomes a ServiceError whose message falls back to Unknown
                // error when no cause was kept, and the public operation's catch then counts it as
                // Error.ServiceError.
                throw DeviceInformationClientException.ServiceError(message = result.thrown?.message ?: "Unknown error", cause = result.thrown)
            }
        }

    /**
     * Runs a single attempt. Only OkHttp client and service exceptions are logged and turned into
     * an error metric before being rethrown, and any other throwable passes straight to the retry
     * helper. Because this runs once per attempt, each failed attempt emits its own error event.
     */
    private suspend fun executeCall(operationName: String, httpCall: Call): Response {
        try {
            return httpCall.executeSuspend()
        } catch (e: OkHttpIOException.OkHttpClientException) {
            AxleLog.error(TAG, "Got Client Exception: $e with error classification: ${e.classification}")
            classifyAndEmitClientErrorMetric(operationName, e)
            throw e
        } catch (e: OkHttpIOException.OkHttpServiceException) {
            AxleLog.error(TAG, "Got Service Exception with error code: ${e.code} and error message: ${e.message}")
            classifyAndEmitServiceErrorMetric(operationName, e)
            throw e
        }
    }

    private fun classifyAndEmitClientErrorMetric(
        operationName: String,
        error: OkHttpIOException.OkHttpClientException
    ) {
        // The when has no else branch and must cover every classification, so a new classification
        // needs its own branch before this compiles.
        val metricName = when (error.classification) {
            OkHttpErrorClassification.CONNECTION_ERROR -> Metrics.ErrorType.CONNECTION_ERROR
            OkHttpErrorClassification.TIMEOUT -> Metrics.ErrorType.TIMEOUT_ERROR
            OkHttpErrorClassification.SSL_ERROR -> Metrics.ErrorType.SSL_ERROR
            OkHttpErrorClassification.OTHER -> Metrics.ErrorType.UNKNOWN_ERROR
        }
        emitMetricsFor(operationName, metricName)
    }

    private fun classifyAndEmitServiceErrorMetric(
        operationName: String,
        error: OkHttpIOException.OkHttpServiceException
    ) {
        // Exact codes are tested before the ranges because a when takes the first matching branch.
        // For example, 404 maps to NotFoundError, 429 to Unhandled4XXError, 502 to
        // Unhandled5XXError, and a code outside 400 to 599 to UnhandledError.
        val metricName = when (error.code) {
            400 -> Metrics.ErrorType.BAD_REQUEST_ERROR
            401 -> Metrics.ErrorType.UNAUTHORIZED_ERROR
            403 -> Metrics.ErrorType.FORBIDDEN_ERROR
            404 -> Metrics.ErrorType.NOT_FOUND_ERROR
            500 -> Metrics.ErrorType.INTERNAL_SERVER_ERROR
            503 -> Metrics.ErrorType.SERVICE_UNAVAILABLE_ERROR
            in 400..499 -> Metrics.ErrorType.UNHANDLED_4XX_ERROR
            in 500..599 -> Metrics.ErrorType.UNHANDLED_5XX_ERROR
            else -> Metrics.ErrorType.UNHANDLED_ERROR
        }
        emitMetricsFor(operationName, metricName)
    }

    /**
     * Records a standalone event holding a single counter of 1.0 under the given operation,
     * separate from the event that the public operation records. The finally block records the
     * event even if adding the counter throws.
     */
    private fun emitMetricsFor(operationName: String, metricName: String) {
        val serviceMetrics = metrics.metrics
        val metricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, operationName)
        try {
            metricEvent.addCounter(metricName, 1.0)
        } finally {
            serviceMetrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Any Exception from the token source is logged, counted as AccessTokenRetrievalError under
     * the operation, and wrapped, so callers see one exception type for every token failure.
     */
    private suspend fun retrieveAccessToken(operationName: String): String =
        try {
            authentication.getAccessToken()
        } catch (e: Exception) {
            AxleLog.error(
                TAG,
                "Got unexpected error while retrieving access token",
                e
            )
            emitMetricsFor(operationName, Metrics.ErrorType.ACCESS_TOKEN_RETRIEVAL_ERROR)
            throw DeviceInformationClientException.AccessTokenRetrievalError(e)
        }

    /**
     * Reads the whole body as a string and closes it through use, then decodes it into valueType
     * with the shared mapper.
     */
    private fun <T> parseResponseBody(
        response: Response,
        valueType: Class<T>,
        operationName: String
    ): T {
        val body = response.body?.use { it.string() }
        try {
            return mapper.readValue(body, valueType)
        } catch (e: IOException) {
            AxleLog.error(
                TAG,
                "Error parsing JSON response: $body",
                e
            )
            emitMetricsFor(
                operationName,
                Metrics.ErrorType.JSON_SERIALIZATION_ERROR
            )
            throw DeviceInformationClientException.JsonSerializationException(
                "JSON response: $body",
                e
            )
        }
    }

    /**
     * TAG serves as the log tag and as the default metrics name, and the endpoint constant is
     * parsed into baseUrl only when no baseUrl is passed.
     */
    companion object {
        private const val TAG = "AxleDeviceInformationClient"
        private const val SERVICE_ENDPOINT_URL = "https://deviceinfo.service.example/mobile/v1"
    }

    /**
     * Each value is one URL path segment appended to baseUrl.
     */
    private enum class Path(val value: String) {
        Devices(value = "devices"),
        Discovery(value = "discovery"),
        Report(value = "report"),
        Capabilities(value = "capabilities")
    }

    /**
     * Operation names key the metric events, and error types are counter names used by the helper
     * events.
     */
    private object Metrics {
        /**
         * Each constant names the public operation's event and is also passed to the helpers, so
         * their error events carry the same operation name.
         */
        object OperationName {
            const val REPORT_DISCOVERY: String = "reportDiscovery"
            const val LIST_DEVICES: String = "listDevices"
            const val LIST_ENDPOINTS_AND_CAPABILITIES: String = "listEndPointsAndCapabilities"
        }

        object ErrorType {
            const val CONNECTION_ERROR = "ConnectionError"
            const val UNKNOWN_ERROR = "UnknownError"
            const val TIMEOUT_ERROR = "TimeoutError"
            const val SSL_ERROR = "SSLError"
            const val BAD_REQUEST_ERROR = "BadRequestError"
            const val UNAUTHORIZED_ERROR = "UnauthorizedError"
            const val FORBIDDEN_ERROR = "ForbiddenError"
            const val NOT_FOUND_ERROR = "NotFoundError"
            const val INTERNAL_SERVER_ERROR = "InternalServerError"
            const val SERVICE_UNAVAILABLE_ERROR = "ServiceUnavailable"
            const val UNHANDLED_4XX_ERROR = "Unhandled4XXError"
            const val UNHANDLED_5XX_ERROR = "Unhandled5XXError"
            const val UNHANDLED_ERROR = "UnhandledError"
            const val ACCESS_TOKEN_RETRIEVAL_ERROR = "AccessTokenRetrievalError"
            const val JSON_SERIALIZATION_ERROR = "JsonSerializationError"
        }
    }
}
