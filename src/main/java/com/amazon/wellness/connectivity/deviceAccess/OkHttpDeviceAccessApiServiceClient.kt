/*
 * Fetches device endpoint information from the Device Access API over OkHttp and turns the JSON
 * reply into DeviceEndpointInformation objects. A call first gets an access token, then has the
 * request object build the HTTP request against the configured endpoint, runs it, and hands the
 * response body to a chain of parsers that goes from the results array to endpoints, then
 * features, then properties. Token, network and HTTP status failures are mapped to
 * DeviceAccessAPIException subtypes. Each stage runs inside helpers that create a metric event,
 * record timing and success counters, and record the event even when the stage throws. A malformed
 * endpoint, feature or property is logged, counted and dropped rather than failing the whole call.
 */
package com.amazon.wellness.connectivity.deviceAccess

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.utility.InstrumentedJSONParser
import com.amazon.wellness.platform.auth.AccessTokenException
import com.amazon.wellness.platform.auth.AccountNotLoggedInException
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.auth.NoCurrentPersonException
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.util.OkHttpErrorClassification
import com.amazon.wellness.platform.util.OkHttpIOException
import com.amazon.wellness.platform.util.executeSuspend
import com.amazon.wellness.platform.util.getRequestId
import com.amazon.wellness.platform.util.getXrayTraceId
import com.amazon.wellness.platform.util.serviceUrl
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements DeviceAccessAPIClient. endpoint is a var, so each call uses whatever base URL it
 * holds at that moment, and coroutineContext decides where the request work runs.
 */
internal class OkHttpDeviceAccessApiServiceClient(
    internal val client: OkHttpClient,
    internal val authentication: Authentication,
    metrics: Metrics,
    logger: Logger,
    internal var endpoint: String = ALEXA_ENDPOINT_BASE_URL,
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
) : DeviceAccessAPIClient {

    /**
     * Wraps the given metrics under SERVICE_NAME; the metric helpers below read both
     * metrics.metrics and metrics.serviceName from this wrapper.
     */
    internal val metrics = ServiceMetrics(metrics, SERVICE_NAME)
    internal val logger: PlainLogger = ScopedLogger(logger, "DeviceAccessAPI", "DeviceAccessAPIClient")

    /**
     * Shares this client's metrics and logger, so parser-level counters and logs land in the same
     * service scope.
     */
    private val instrumentedJSONParser = InstrumentedJSONParser(this.metrics, this.logger)

    /**
     * The whole call is timed and counted under the Submit operation. Any exception from the token
     * fetch, request building, the HTTP call or parsing therefore shows as a Submit failure as
     * well as in its own stage metric.
     */
    override suspend fun getDeviceEndpointInformation(daapiRequest: DeviceAccessAPIEndpointRequest): DeviceAccessAPIEndpointResults =
        measured("Submit") {
            withContext(context = coroutineContext) {
                logger.debug("Requesting authentication token.")

                // The three known auth exceptions are wrapped in AuthenticationTokenException,
                // keeping the original as cause; any other exception is rethrown unchanged.
                // Because the try surrounds measured, the GetAuthenticationToken event has already
                // counted the failure before it is wrapped.
                val accessToken: String = try {
                    measured("GetAuthenticationToken") {
                        authentication.getAccessToken()
                    }
                } catch (error: Exception) {
                    when (error) {
                        is AccountNotLoggedInException,
                        is NoCurrentPersonException,
                        is AccessTokenException,
                        -> {
                            throw DeviceAccessAPIException.AuthenticationTokenException(
                                "Unexpected error fetching user access token",
                                error,
                            )
                        }

                        else -> throw error
                    }
                }

                logger.debug("Received authentication token. Building HTTP URL with: $ALEXA_ENDPOINT_BASE_URL")

                val request: Request =
                    measured("GetRequest") {
                        // A null request from buildRequest becomes BadUrlException; because it is
                        // thrown inside measured, it is counted as a GetRequest failure.
                        daapiRequest.buildRequest(accessToken, serviceUrl(endpoint))
                            ?: throw DeviceAccessAPIException.BadUrlException("Failed to build request", null)
                    }

                logger.debug("HTTP Request built. $request")

                // Only the two OkHttpIOException subtypes are translated: client-side failures by
                // their classification, service failures by status code. Other exceptions pass
                // through as they are.
                val response: Response = try {
                    client.newCall(request).executeSuspend()
                } catch (e: OkHttpIOException.OkHttpClientException) {
                    throw transformClientException(e)
                } catch (e: OkHttpIOException.OkHttpServiceException) {
                    throw transformServerException(e, daapiRequest)
                }

                logger.info("Received Response from DAAPI : $response")

                parseAsDaapiEndpointResponse(response)
            }
        }

    /**
     * use closes the response body after parsing, even when parsing throws. The non-null assertion
     * means a response without a body fails here with an exception counted under
     * DeserializeResponseBody.
     */
    private fun parseAsDaapiEndpointResponse(response: Response): DeviceAccessAPIEndpointResults =
        measured("DeserializeResponseBody") {
            DeviceAccessAPIEndpointResults(response.body.use { responseBody: ResponseBody? -> parseAsDaapiEndpointResponseBody(responseBody!!) })
        }

    private fun parseAsDaapiEndpointResponseBody(body: ResponseBody): List<DeviceEndpointInformation> {
        // Invalid JSON throws JSONException here, which this client does not catch, so it fails
        // the whole call. A top-level object without a results array yields an empty list, not an
        // error.
        val deviceAccessApiEndpoint = JSONObject(body.string())
        return deviceAccessApiEndpoint.optJSONArray(DAAPI_ACCESS_API_RESULT_KEY)?.let {
            parseAsDeviceAccessApiEndpointInformationList(
                it,
            )
        } ?: emptyList()
    }

    private fun parseAsDeviceAccessApiEndpointInformationList(deviceEndpointJsonResponse: JSONArray): List<DeviceEndpointInformation> {
        val deviceEndpointList = mutableListOf<DeviceEndpointInformation>()
        // Elements that are not JSON objects, and objects the parser rejects with null, are
        // skipped, so the list can be shorter than the array. For example, three elements with one
        // bad id give two entries.
        for (i in 0 until deviceEndpointJsonResponse.length()) {
            deviceEndpointJsonResponse.optJSONObject(i)?.let { parseAsDeviceAccessApiEndpointInformation(it) }?.let {
                deviceEndpointList.add(
                    it,
                )
            }
        }

        return deviceEndpointList
    }

    /**
     * Returns null when the object cannot be used. Each call records its own
     * DeserializeResponseBody event with the EndpointInformation success counter.
     */
    private fun parseAsDeviceAccessApiEndpointInformation(
        endpointInformationJsonResponse: JSONObject,
    ): DeviceEndpointInformation? = withMetricEvent("DeserializeResponseBody") { event ->
        try {
            event.successRate(DaapiServiceClientMetrics.MetricName.composeValidMetricName("EndpointInformation")) {
                val endpointId: String? =
                    instrumentedJSONParser.optStringInstrumented(
                        name = ENDPOINT_ID_KEY,
                        jsonObject = endpointInformationJsonResponse,
                    )
                // An id is required. A missing or empty id throws, so the success counter records
                // a failure and the catch below turns the result into null.
                if (endpointId.isNullOrEmpty()) {
                    logger.error("Received empty or null endpoint id")
                    throw JSONException("Empty endpoint id received")
                }

                val friendlyNameObject = instrumentedJSONParser.optJSONObjectInstrumented(FRIENDLY_NAME_KEY, endpointInformationJsonResponse)
                // friendlyName itself is optional, but once it is present, getString and
                // getJSONObject throw JSONException when type, value or value.text is missing,
                // which drops the whole endpoint.
                val friendlyNameType = friendlyNameObject?.getString(TYPE_KEY)

                val friendlyNameValue = friendlyNameObject?.getJSONObject(VALUE_KEY)
                // With no friendlyName, the safe calls give null and toString turns it into the
                // text "null", so Value and FriendlyName always receive strings.
                val text = Value(
                    value = friendlyNameValue?.getString(FRIENDLY_NAME_VALUE_TEXT_KEY).toString(),
                    type = ValueType.TEXT,
                )
                val friendlyName = FriendlyName(friendlyNameType.toString(), text)

                val featureList = instrumentedJSONParser.optJSONArrayInstrumented(FEATURES_NAME_KEY, endpointInformationJsonResponse)
                // A missing features array gives NoFeatures, while a present but empty array gives
                // a FeaturesList with an empty list, so the two cases stay distinct.
                val features = featureList?.let { Features.FeaturesList(parseAsFeatureInformationList(it)) }
                    ?: Features.NoFeatures()

                DeviceEndpointInformation(endpointId, friendlyName, features)
            }
        } catch (jsonParseException: JSONException) {
            logger.error("Unable to parse DeviceEndpointInformation to ${DeviceEndpointInformation::class.simpleName} from JSON Object: $endpointInformationJsonResponse")
            null
        }
    }

    /**
     * Follows the same skipping rule as the endpoint list: non-object entries and features that
     * fail to parse are left out.
     */
    private fun parseAsFeatureInformationList(featureJsonResponse: JSONArray): MutableList<DeviceEndpointInformation.Feature> {
        val featureList = mutableListOf<DeviceEndpointInformation.Feature>()
        for (i in 0 until featureJsonResponse.length()) {
            featureJsonResponse.optJSONObject(i)?.let { parseAsFeatureResponse(it) }?.let { featureList.add(it) }
        }

        return featureList
    }

    /**
     * Name and properties are both optional. A missing properties array gives an empty list, and a
     * property that fails to parse is dropped without rejecting its feature.
     */
    private fun parseAsFeatureResponse(featureJsonResponse: JSONObject): DeviceEndpointInformation.Feature? =
        withMetricEvent("DeserializeResponseBody") { event ->
            try {
                event.successRate(DaapiServiceClientMetrics.MetricName.composeValidMetricName("parseFeatureResponse")) {
                    val featureName = instrumentedJSONParser.optStringInstrumented(NAME_KEY, featureJsonResponse)
                    val propertyArray = instrumentedJSONParser.optJSONArrayInstrumented(PROPERTY_KEY, featureJsonResponse)
                    val properties = propertyArray?.let { parseAsFeaturePropertyInformationList(it) } ?: emptyList()

                    DeviceEndpointInformation.Feature(featureName.toString(), properties)
                }
            } catch (jsonParseException: JSONException) {
                logger.error(
                    "Unable to parse Feature Response to ${DeviceEndpointInformation.Feature::class.simpleName} from" +
                        "JSON Object: $featureJsonResponse",
                )
                null
            }
        }

    /**
     * Collects properties in array order, leaving out non-object entries and properties whose
     * parse returned null.
     */
    private fun parseAsFeaturePropertyInformationList(featurePropertyInformationJsonResponse: JSONArray): MutableList<Property> {
        val properties = mutableListOf<Property>()
        for (i in 0 until featurePropertyInformationJsonResponse.length()) {
            featurePropertyInformationJsonResponse.optJSONObject(i)?.let { parseAsFeatureProperty(it) }?.let {
                properties.add(
                    it,
                )
            }
        }
        return properties
    }

    /**
     * name, type, timeOfSample, value and error are each optional at the top level. However, a
     * present value object needs a value string, and a present error object needs both type and
     * message; otherwise getString throws and the property is dropped.
     */
    private fun parseAsFeatureProperty(featurePropertyJsonResponse: JSONObject): Property? =
        withMetricEvent("DeserializeResponseBody") { event ->
            try {
                event.successRate(DaapiServiceClientMetrics.MetricName.composeValidMetricName("parseFeatureProperty")) {
                    // toString gives a non-null String even when the field is absent.
                    val name: String = instrumentedJSONParser.optStringInstrumented("name", featurePropertyJsonResponse).toString()
                    val type: String = instrumentedJSONParser.optStringInstrumented("type", featurePropertyJsonResponse).toString()
                    val timeOfSample: String = instrumentedJSONParser.optStringInstrumented("timeOfSample", featurePropertyJsonResponse).toString()
                    val value = instrumentedJSONParser.optJSONObjectInstrumented("value", featurePropertyJsonResponse)
                    val valueString = Value(
                        value = value?.getString("value").toString(),
                        type = ValueType.VALUE,
                    )
                    // ErrorResponse is built in every case and holds the text "null" in both
                    // fields when the error object is absent.
                    val error = instrumentedJSONParser.optJSONObjectInstrumented("error", featurePropertyJsonResponse)
                    val errorResponse = ErrorResponse(
                        error?.getString("type").toString(),
                        error?.getString("message").toString(),
                    )

                    Property(
                        name = name.toString(),
                        type = type.toString(),
                        timeOfSample = timeOfSample.toString(),
                        value = valueString,
                        error = errorResponse,
                    )
                }
            } catch (jsonParseException: JSONException) {
                logger.error(
                    "Unable to parse Feature Response to ${Property::class.simpleName} from" +
                        " JSON Object: $featurePropertyJsonResponse",
                )
                null
            }
        }

    /**
     * Builds one message carrying device type, serial number, status code and request id, then
     * picks the exception subtype by status. For example, 429 gives ThrottledException, and a
     * status such as 502, which has no branch, falls to UnhandledException.
     */
    internal fun transformServerException(
        error: OkHttpIOException.OkHttpServiceException,
        daapiRequest: DeviceAccessAPIEndpointRequest,
    ): DeviceAccessAPIException.ServiceException {
        val requestId = getRequestId(error.responseHeaders)

        val errorMsg = "Failed to get endpoint information for devicetype ${daapiRequest.deviceType} for" +
            " serialnumber ${daapiRequest.serialNumber} with ${error.code}: ${error.message} for RequestId - $requestId"

        return when (error.code) {
            400 -> DeviceAccessAPIException.BadRequestException(errorMsg, error.code, requestId)
            401 -> DeviceAccessAPIException.UnauthorizedException(errorMsg, error.code, requestId)
            403 -> DeviceAccessAPIException.ForbiddenException(errorMsg, error.code, requestId)
            404 -> DeviceAccessAPIException.NotFoundException(errorMsg, error.code, requestId)
            429 -> DeviceAccessAPIException.ThrottledException(errorMsg, error.code, requestId)
            500 -> DeviceAccessAPIException.InternalErrorException(errorMsg, error.code, requestId)
            503 -> DeviceAccessAPIException.UnavailableException(errorMsg, error.code, requestId)
            else -> DeviceAccessAPIException.UnhandledException(errorMsg, error.code, requestId)
        }
    }

    /**
     * The when has no else branch, so it must cover every OkHttpErrorClassification value; each
     * result keeps the original exception as its cause.
     */
    internal fun transformClientException(error: OkHttpIOException.OkHttpClientException): DeviceAccessAPIException.ClientException =
        when (error.classification) {
            OkHttpErrorClassification.TIMEOUT -> DeviceAccessAPIException.TimeoutException(
                message = "Request to DAAPI Service timed out",
                cause = error,
            )

            OkHttpErrorClassification.CONNECTION_ERROR -> DeviceAccessAPIException.NoNetworkException(
                message = "Error connecting to DAAPI Service",
                cause = error,
            )

            OkHttpErrorClassification.SSL_ERROR -> DeviceAccessAPIException.SslErrorException(
                message = "Error establishing secure connection to DAAPI Service",
                cause = error,
            )

            OkHttpErrorClassification.OTHER -> DeviceAccessAPIException.UnhandledClientException(
                message = "Failed to send request to DAAPI Service",
                cause = error,
            )
        }

    /**
     * Prefers the X-Ray trace id, then the request id header, and falls back to an empty string
     * when neither is present.
     */
    private fun getRequestId(responseHeaders: Headers): String =
        responseHeaders.getXrayTraceId() ?: responseHeaders.getRequestId() ?: ""

    // Creates a metric event for the operation and records it once the block has finished.
    private inline fun <T> withMetricEvent(operation: String, block: (MetricEvent) -> T): T {
        // The event is recorded in finally, so a stage that throws still reports its counters and
        // timer.
        val metricEvent = metrics.metrics.createMetricEvent(metrics.serviceName, operation)
        try {
            return block(metricEvent)
        } finally {
            metrics.metrics.recordMetric(metricEvent, null)
        }
    }

    // Adds the elapsed time of the block as a timer.
    private inline fun <T> MetricEvent.timed(block: () -> T): T {
        // Measures wall-clock milliseconds from Date; a block taking 120 ms adds a Time timer of
        // 120.
        val startTime = Date().time
        try {
            return block()
        } finally {
            addTimer("Time", Date().time - startTime)
        }
    }

    // Counts success, or failure together with the error type.
    private inline fun <T> MetricEvent.successRate(counterName: String, block: () -> T): T {
        // errorName stays null only when the block returns normally, which is how finally tells
        // success from failure.
        var errorName: String? = null
        try {
            return block()
        } catch (throwable: Throwable) {
            errorName = "Error." + throwable.javaClass.simpleName
            throw throwable
        } finally {
            // Success adds counterName = 1. A JSONException under counter X adds X = 0,
            // Error.JSONException = 1 and X.Error.JSONException = 1, and the exception is still
            // rethrown.
            if (errorName == null) {
                addCounter(counterName, 1.0)
            } else {
                addCounter(counterName, 0.0)
                addCounter(errorName, 1.0)
                addCounter("$counterName.$errorName", 1.0)
            }
        }
    }

    /**
     * Nests the helpers so that each operation gets one event with a Time timer and a SuccessRate
     * counter; the timer also covers failed runs.
     */
    private inline fun <T> measured(operation: String, block: () -> T): T =
        withMetricEvent(operation) { event -> event.timed { event.successRate("SuccessRate", block) } }

    companion object {
        /**
         * Default value for endpoint; the base actually used is endpoint passed through
         * serviceUrl.
         */
        private const val ALEXA_ENDPOINT_BASE_URL = "https://api.amazonalexa.com"
        private const val SERVICE_NAME = "HTTPDeviceAccessAPIClient"

        // Response Names
        private const val FRIENDLY_NAME_KEY = "friendlyName"
        private const val FRIENDLY_NAME_VALUE_TEXT_KEY = "text"
        private const val FEATURES_NAME_KEY = "features"
        private const val PROPERTY_KEY = "properties"
        private const val FEATURE_PROPERTY_TIMESTAMP = "timeOfSample"
        /**
         * Top-level key of the response whose array holds the endpoint objects.
         */
        private const val DAAPI_ACCESS_API_RESULT_KEY = "results"
        private const val ENDPOINT_ID_KEY = "id"
        private const val ERROR = "error"
        private const val MESSAGE_KEY = "message"
        private const val VALUE_KEY = "value"
        private const val TYPE_KEY = "type"
        private const val NAME_KEY = "name"

        /* Default read timeout */
        const val READ_TIMEOUT = 30L
    }
}
