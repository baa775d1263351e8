/*
 * Uploads a batch of telemetry samples to an ingestion endpoint with an HTTP PUT and turns each
 * outcome into a PutResult or a typed TelemetryException. putTelemetryData runs the whole flow on
 * the injected coroutine context. It checks that the batch is non-empty and uniform, fetches an
 * access token, builds the request through the injected RequestSerializer with a UTC timestamp
 * from the injectable clock, executes it and parses the response. Validation comes before any
 * token fetch or network call, so malformed batches fail before that work starts. Transport and
 * service failures become exception subtypes, and completed calls return the status code, body
 * text and request ID.
 */
package com.amazon.wellness.connectivity.telemetry

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.telemetry.TelemetryException.AuthenticationException
import com.amazon.wellness.connectivity.telemetry.TelemetryException.ClientException
import com.amazon.wellness.connectivity.telemetry.TelemetryException.ConnectionException
import com.amazon.wellness.connectivity.telemetry.TelemetryException.MalformedRequestException
import com.amazon.wellness.connectivity.telemetry.TelemetryException.ServiceException
import com.amazon.wellness.connectivity.telemetry.TelemetryException.TimeoutException
import com.amazon.wellness.connectivity.fitnessData.AccessoryDetails
import com.amazon.wellness.platform.auth.AccessTokenException
import com.amazon.wellness.platform.auth.AccountNotLoggedInException
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.auth.NoCurrentPersonException
import com.amazon.wellness.platform.util.OkHttpErrorClassification
import com.amazon.wellness.platform.util.OkHttpIOException
import com.amazon.wellness.platform.util.executeSuspend
import com.amazon.wellness.platform.util.getRequestId
import com.amazon.wellness.platform.util.getXrayTraceId
import com.amazon.wellness.platform.util.serviceUrl
import java.io.IOException
import java.util.Calendar
import java.util.TimeZone
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody

/**
 * [TelemetryClient] implementation that uses [OkHttp]'s [OkHttpClient] under-the-hood to send
 * [TelemetryData] samples to the telemetry service.
 *
 * @param okHttp the underlying [OkHttpClient] instance to use for connectivity
 * @param authentication the [Authentication] provider for authenticating service requests
 * @param endpoint the telemetry ingestion service endpoint associated with [okHttp]
 * @param logger the [Logger]
 * @param putRequestSerializer an implementation of [RequestSerializer] for [Request.PutRequest]s
 * @param coroutineContext the [CoroutineContext] that [putTelemetryData] runs in; defaults to
 * [Dispatchers.Default].
 * @param wallClockTimeSource a [Function] that returns the current time in millis; defaults to
 * [System.currentTimeMillis]
 */
class OkHttpTelemetryServiceClient<
        Context : TelemetryUploadContext,
        Data : TelemetryData
        >(
    private val okHttp: OkHttpClient,
    private val authentication: Authentication,
    private val endpoint: String,
    logger: Logger,
    private val putRequestSerializer: RequestSerializer<Request.PutRequest<Context, Data>>,
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
    private val wallClockTimeSource: () -> Long = System::currentTimeMillis,
) : TelemetryClient<Context, Data> {
    // Header names and values used on outgoing requests; MAP is the header that carries the raw
    // access token.
    object Headers {
        const val MAP = "Map"

        const val CONTENT_TYPE = "Content-Type"

        const val JSON_UTF8_CONTENT_TYPE_VALUE =
            "application/json; charset=utf-8"
    }

    // Wraps the constructor's logger with fixed scope labels; inside the class this property
    // shadows the constructor parameter, so every log call goes through the scoped wrapper.
    private val logger: PlainLogger =
        ScopedLogger(
            logger,
            "DataCollection",
            "OkHttpClient")

    override suspend fun putTelemetryData(request: Request.PutRequest<Context, Data>): PutResult {
        // Everything below, including validation, the token fetch and the HTTP call, runs on the
        // injected context, which is Dispatchers.Default unless a caller passes another.
        return withContext(coroutineContext) {
            val telemetryData = request.data
            // An empty batch is rejected up front because the checks below call first(), which
            // would otherwise throw NoSuchElementException.
            if (telemetryData.isEmpty()) {
                throw MalformedRequestException(
                    listOf("data"),
                    "The list of TelemetryData in the PutRequest must not be empty")
            }

            // Each sample's accessory details are compared with those of the first sample; the
            // result names the properties that differ on the first mismatching sample, or is empty
            // when all match.
            val validatedAccessoryDetailsProperties =
                telemetryData
                    .first()
                    .toAccessoryDetails()
                    .let { firstAccessoryDetails ->
                        validateAccessoryDetails(telemetryData, firstAccessoryDetails)
                    }

            // Type uniformity is checked separately and appended to the same list, e.g. a batch
            // whose second sample differs in accessoryName and whose third has another type yields
            // [accessoryName, TelemetryData.type].
            val firstTypeOfTelemetryData = telemetryData.first().type
            val validationFailureProperties =
                if (telemetryData.any { it.type != firstTypeOfTelemetryData }) {
                    validatedAccessoryDetailsProperties + "TelemetryData.type"
                } else {
                    validatedAccessoryDetailsProperties
                }

            // All problems found are reported together in one exception rather than one at a time.
            if (validationFailureProperties.isNotEmpty()) {
                throw MalformedRequestException(
                    validationFailureProperties,
                    "The request contained a telemetry data element with inconsistent details")
            }

            // The token is fetched only after validation passes, so malformed batches never reach
            // authentication.
            val accessToken =
                try {
                    authentication.getAccessToken()
                } catch (exception: Exception) {
                    // Every token failure is logged, including ones that are rethrown unchanged.
                    logger.error("Unexpected error fetching access token", exception)
                    // Not-logged-in, no-current-person and access-token failures surface as
                    // AuthenticationException with the original as cause; any other exception
                    // propagates as it is.
                    throw if (exception is AccountNotLoggedInException ||
                        exception is NoCurrentPersonException ||
                        exception is AccessTokenException) {
                        throw AuthenticationException(
                            "Error fetching access token for telemetry ingestion service request",
                            exception)
                    } else {
                        exception
                    }
                }

            // Building the request sits inside the try, but only OkHttp client and service
            // exceptions are mapped below; serializer failures of any other type propagate
            // unchanged.
            val httpResponse =
                try {
                    val httpRequest = buildHttpPutRequest(
                        request,
                        accessToken,
                        createUtcCalendarAtNow()
                    )
                    okHttp.newCall(httpRequest).executeSuspend()
                } catch (exception: OkHttpIOException.OkHttpClientException) {
                    // The when covers all four classifications, so every client failure becomes a
                    // typed TelemetryException that keeps the original as cause: TIMEOUT maps to
                    // TimeoutException, connection and SSL errors to ConnectionException, and
                    // OTHER to ClientException.
                    throw when (exception.classification) {
                        OkHttpErrorClassification.TIMEOUT -> {
                            TimeoutException(
                                "Timed out writing telemetry data to the " +
                                    "telemetry ingestion service",
                                exception)
                        }

                        OkHttpErrorClassification.CONNECTION_ERROR -> {
                            ConnectionException(
                                "Error connecting to the telemetry ingestion service", exception)
                        }

                        OkHttpErrorClassification.SSL_ERROR -> {
                            ConnectionException(
                                "Error establishing a secure connection to the telemetry " +
                                    "ingestion service",
                                exception)
                        }

                        OkHttpErrorClassification.OTHER -> {
                            ClientException(
                                "Failed to write telemetry data to the telemetry ingestion service",
                                exception)
                        }
                    }
                } catch (exception: OkHttpIOException.OkHttpServiceException) {
                    // The request ID is read from the error's response headers, preferring the
                    // X-Ray trace ID, so service failures can be matched to server records; it is
                    // empty when neither header is present.
                    val requestId = getRequestId(exception.responseHeaders)
                    val message =
                        "Telemetry ingestion service returned a non-successful response - " +
                            "RequestID: $requestId; ${exception.code}: ${exception.message}"
                    throw ServiceException(exception.code, requestId, message)
                }

            // Reaching here means no exception was thrown; the status code is passed through in
            // the result without further checks.
            parsePutResponse(httpResponse)
        }
    }

    // Builds a UTC calendar set to the injected clock's millis, so callers can substitute a fixed
    // clock; the serializer receives it when forming the URL.
    private fun createUtcCalendarAtNow(): Calendar {
        return Calendar
            .getInstance(UTC_TIMEZONE)
            .also {
                it.timeInMillis = wallClockTimeSource()
            }
    }

    // Assembles the PUT: the serializer builds the URL from the request, endpoint and calendar,
    // and serviceUrl wraps it. The token goes in the Map header, and both the Content-Type header
    // and the body's media type come from the serializer's contentType().
    private fun buildHttpPutRequest(
        request: Request.PutRequest<Context, Data>,
        accessToken: String,
        utcCalendar: Calendar
    ): okhttp3.Request =
        okhttp3.Request
            .Builder()
            .url(
                serviceUrl(putRequestSerializer.httpUrl(
                    request,
                    endpoint,
                    utcCalendar
                ))
            ).header(Headers.MAP, accessToken)
            .header(Headers.CONTENT_TYPE, putRequestSerializer.contentType())
            .put(
                RequestBody.create(
                    putRequestSerializer.contentType().toMediaTypeOrNull(),
                    putRequestSerializer.serialize(request)
                )
            ).build()

    // Finds the first item whose accessory details differ from against and lists which of four
    // metadata properties differ on that item; later mismatching items are not inspected, and an
    // all-matching list yields an empty result.
    private fun validateAccessoryDetails(
        items: List<TelemetryData>,
        against: AccessoryDetails
    ): List<String> {
        val failedAgainst =
            items
                .firstOrNull { it.toAccessoryDetails() != against }
                ?: return emptyList()

        val problematicProperties = mutableListOf<String>()
        // Each property is compared independently, so one item can add several names, e.g. a
        // differing name and serial number give [accessoryName, accessorySerialNumber].
        if (against.accessoryName != failedAgainst.metadata.accessoryName) {
            problematicProperties += "accessoryName"
        }
        if (against.accessoryDeviceType != failedAgainst.metadata.accessoryDeviceType) {
            problematicProperties += "accessoryDeviceType"
        }
        if (against.accessorySerialNumber != failedAgainst.metadata.accessorySerialNumber) {
            problematicProperties += "accessorySerialNumber"
        }
        if (against.accessoryFirmwareVersion != failedAgainst.metadata.accessoryFirmwareVersion) {
            problematicProperties += "accessoryFirmwareVersion"
        }
        return problematicProperties
    }

    // use closes the response body after reading, even when reading fails.
    private fun parsePutResponse(response: okhttp3.Response): PutResult =
        response.body.use { body ->
            val requestId = getRequestId(response.headers)
            val responseBody =
                try {
                    // A missing body becomes an empty string rather than null.
                    body?.string() ?: ""
                } catch (exception: IOException) {
                    logger.error(
                        "[RequestId: $requestId] Unexpected error parsing response body as a string",
                        exception)
                    // Read failures are logged with the request ID and rethrown as ClientException
                    // with the IOException as cause.
                    throw ClientException(
                        "Unexpected error parsing response body as a string", exception)
                }

            PutResult(response.code, responseBody, requestId)
        }

    /** Reads the request ID from the response headers, preferring the X-Ray trace ID. */
    private fun getRequestId(responseHeaders: okhttp3.Headers): String {
        return getXrayTraceId(responseHeaders) ?: responseHeaders.getRequestId() ?: ""
    }

    companion object {
        /**
         * Resolved once and shared by every instance for building request timestamps.
         */
        private val UTC_TIMEZONE: TimeZone = TimeZone.getTimeZone("UTC")
    }
}
