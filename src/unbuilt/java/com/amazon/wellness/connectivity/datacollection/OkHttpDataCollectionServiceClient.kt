/*
 * Uploads a batch of collected accessory data to the Data Collection Service as one HTTP PUT and
 * turns the outcome into a PutResult or a DataCollectionException. putCollectedData runs on the
 * injected coroutine context. It first checks that the batch is non-empty and that every element
 * matches the first element's accessory details and type. Only then does it fetch an access token.
 * After that it builds the request from the first element and the current UTC time, executes it,
 * and maps the response or the OkHttp failure. The class keeps no mutable state beyond its
 * injected collaborators.
 */
package com.amazon.wellness.connectivity.datacollection

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.fitnessData.AccessoryDetails
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.getDefaultDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.withContext
import com.amazon.wellness.platform.auth.AccessTokenException
import com.amazon.wellness.platform.auth.AccountNotLoggedInException
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.auth.NoCurrentPersonException
import com.amazon.wellness.platform.util.OkHttpErrorClassification
import com.amazon.wellness.platform.util.OkHttpIOException
import com.amazon.wellness.platform.util.executeSuspend
import com.amazon.wellness.platform.util.getRequestId
import com.amazon.wellness.platform.util.getXrayTraceId

import java.io.IOException
import java.util.Calendar
import java.util.TimeZone
import kotlin.coroutines.CoroutineContext

import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response

/**
 * HTTP service client that makes requests to the Accessory Data Collection Service via OkHttp.
 */
public class OkHttpDataCollectionServiceClient(
    private val okHttp: OkHttpClient,
    private val authentication: Authentication,
    private val endpoint: String,
    logger: Logger,
    private val putRequestSerializer: RequestSerializer<Request.PutRequest> = JsonPutRequestSerializer,
    private val coroutineContext: CoroutineContext = getDefaultDispatcher(),
    private val wallClockTimeSource: () -> Long = { System.currentTimeMillis() }
) : CollectedDataClient {

    companion object {
        /**
         * Using UTC makes the date and hour path segments independent of the device's time zone.
         */
        private val UTC_TIMEZONE: TimeZone = TimeZone.getTimeZone("UTC")

        /**
         * MAP is the header that carries the raw access token. CONTENT_TYPE is set from the
         * serializer rather than from JSON_UTF8_CONTENT_TYPE_VALUE.
         */
        object Headers {
            const val CONTENT_TYPE = "Content-Type"
            const val JSON_UTF8_CONTENT_TYPE_VALUE = "application/json; charset=utf-8"
            const val MAP = "Map"
        }

        /**
         * Timeout for Data Collection Service requests, in seconds.
         */
        const val SERVICE_REQUEST_TIMEOUT_SECONDS = 50L
        const val DEFAULT_SERVICE_ENDPOINT = "https://data-collection.example/ingestion-dc/data"
    }

    // Every log line from this client is tagged with the "DataCollection" and "OkHttpClient"
    // scopes.
    private val logger: PlainLogger = ScopedLogger(logger, "DataCollection", "OkHttpClient")

    /**
     * Writes the supplied data to the Accessory Data Collection Service.
     *
     * @throws DataCollectionException if the write fails.
     */
    public override suspend fun putCollectedData(request: Request.PutRequest): PutResult =
        withContext(coroutineContext) {
            // This check must come first, because every later step calls first(), which throws
            // NoSuchElementException on an empty list.
            if (request.data.isEmpty()) {
                throw DataCollectionException.MalformedRequestException(
                    inputErrors = listOf("data"),
                    message = "The list of CollectedAccessoryData in the PutRequest must not be empty"
                )
            }

            // The first element is the reference. Every other element must match its details, and
            // its serial number and blob ID alone shape the URL.
            val accessoryDetails = request.data.first().toAccessoryDetails()
            // The list is made mutable so that a type mismatch can be appended below.
            val invalidFields = request.data.validateAccessoryDetails(against = accessoryDetails).toMutableList()
            val expectedCollectedDataType = request.data.first().type
            // For element types [A, A, B], this adds "CollectedData.type".
            if (request.data.any { it.type != expectedCollectedDataType }) {
                invalidFields.add("CollectedData.type")
            }
            // Errors are combined. For example, a differing serial number plus a mixed type gives
            // ["accessorySerialNumber", "CollectedData.type"].
            if (invalidFields.isNotEmpty()) {
                throw DataCollectionException.MalformedRequestException(
                    inputErrors = invalidFields,
                    message = "The request contained a collected data element with inconsistent details"
                )
            }

            // The token is requested only after validation, so a malformed request never reaches
            // authentication.
            val accessToken: String = try {
                authentication.getAccessToken()
            } catch (exception: Exception) {
                // Every token failure is logged, including the three expected auth exceptions,
                // before it is classified.
                logger.error(message = "Unexpected error fetching access token", throwable = exception)
                // Only these three types become AuthenticationException. Any other exception
                // propagates unchanged.
                if (exception is AccountNotLoggedInException ||
                    exception is NoCurrentPersonException ||
                    exception is AccessTokenException
                ) {
                    throw DataCollectionException.AuthenticationException(
                        message = "Error fetching access token for Data Collection Service request",
                        cause = exception
                    )
                } else {
                    throw exception
                }
            }

            // Only the two OkHttpIOException subtypes are caught here. Any other exception from
            // building the request or from parsePutResponse passes through unchanged.
            try {
                val putRequest = buildHttpPutRequest(
                    request = request,
                    accessToken = accessToken,
                    createUtcCalendarAtNow()
                )

                // executeSuspend suspends instead of blocking the thread. Its failures arrive as
                // the OkHttpIOException subtypes handled below.
                val response: Response = okHttp.newCall(putRequest).executeSuspend()
                parsePutResponse(response)
            } catch (ex: OkHttpIOException.OkHttpClientException) {
                // The when covers all four classifications. Both CONNECTION_ERROR and SSL_ERROR
                // become ConnectionException, differing only in message.
                throw when (ex.classification) {
                    OkHttpErrorClassification.TIMEOUT -> DataCollectionException.TimeoutException(
                        "Timed out writing collected accessory data to the Data Collection " +
                            "Service",
                        ex
                    )

                    OkHttpErrorClassification.CONNECTION_ERROR -> DataCollectionException.ConnectionException(
                        "Error connecting to the Data Collection Service",
                        ex
                    )

                    OkHttpErrorClassification.SSL_ERROR -> DataCollectionException.ConnectionException(
                        "Error establishing a secure connection to the Data Collection Service",
                        ex
                    )

                    OkHttpErrorClassification.OTHER -> DataCollectionException.ClientException(
                        "Failed to write collected accessory data to the Data Collection " +
                            "Service",
                        ex
                    )
                }
            } catch (ex: OkHttpIOException.OkHttpServiceException) {
                // The ID comes from the failed response's headers, preferring the X-Ray trace ID.
                val requestId = getRequestId(ex.responseHeaders)
                throw DataCollectionException.ServiceException(
                    ex.code,
                    requestId,
                    "Data Collection Service returned a non-successful response - RequestID: $requestId; ${ex.code}: " +
                        "${ex.message}"
                )
            }
        }

    // The calendar is set from the injectable wallClockTimeSource, so callers can fix the clock.
    // It feeds buildHttpPutRequest, whose unpadded path is: last serial character, year, month +
    // 1, day, 24-hour hour, serial, blob ID. Calendar.MONTH is zero-based, so January's 0 becomes
    // "1". A serial of "SN42" gives a first segment of "2".
    private fun createUtcCalendarAtNow(): Calendar {
        val calendar = Calendar.getInstance(UTC_TIMEZONE)
        calendar.timeInMillis = wallClockTimeSource()

        return calendar
    }

    /**
     * Creates a [okhttp3.Request] from a [Request.PutRequest].
     *
     * The URL path is built from the last character of the accessory serial number, the UTC year, month,
     * day and hour, the serial number and the serialized blob ID. The access token is sent in the Map header.
     */
    private fun buildHttpPutRequest(
        request: Request.PutRequest,
        accessToken: String,
        utcCalendar: Calendar
    ): okhttp3.Request =
        okhttp3.Request.Builder().url(
            HttpUrl.parse(endpoint)!!.newBuilder()
                .addPathSegment(request.data.first().metadata.accessorySerialNumber.takeLast(1))
                .addPathSegment(utcCalendar[Calendar.YEAR].toString())
                .addPathSegment((utcCalendar[Calendar.MONTH] + 1).toString())
                .addPathSegment(utcCalendar[Calendar.DAY_OF_MONTH].toString())
                .addPathSegment(utcCalendar[Calendar.HOUR_OF_DAY].toString())
                .addPathSegment(request.data.first().metadata.accessorySerialNumber)
                .addPathSegment(request.data.first().toSerializedBlobId())
                .build()
        )
            .header(Headers.MAP, accessToken)
            .header(Headers.CONTENT_TYPE, putRequestSerializer.contentType())
            .put(
                RequestBody.create(
                    MediaType.parse(putRequestSerializer.contentType()),
                    putRequestSerializer.serialize(request)
                )
            )
            .build()

    /**
     * Finds the first [CollectedAccessoryData] whose accessory details differ from [against].
     * Returns a list identifying those details that differ - if empty, the accessory data is consistent.
     */
    private fun List<CollectedAccessoryData>.validateAccessoryDetails(against: AccessoryDetails): List<String> =
        this.find { it.toAccessoryDetails() != against }?.let { firstMismatched ->
            val inputErrors = mutableListOf<String>()
            // Each field is compared separately, and only the first mismatching element is
            // inspected. Differences in later elements are therefore not reported.
            if (against.accessoryName != firstMismatched.metadata.accessoryName) inputErrors.add("accessoryName")
            if (against.accessorySerialNumber != firstMismatched.metadata.accessorySerialNumber) {
                inputErrors.add("accessorySerialNumber")
            }
            if (against.accessoryFirmwareVersion != firstMismatched.metadata.accessoryFirmwareVersion) {
                inputErrors.add("accessoryFirmwareVersion")
            }
            inputErrors
        } ?: emptyList()

    /**
     * Converts a Data Collection Service HTTP response to a [PutResult].
     */
    private fun parsePutResponse(response: Response): PutResult {
        // use closes the body whether this returns or throws. A null body yields an empty string.
        response.body().use { body ->
            val requestId = getRequestId(response.headers())
            // The body is read completely into memory as a string.
            val bodyString = try {
                body?.string() ?: ""
            } catch (ex: IOException) {
                logger.error(
                    message = "[RequestId: $requestId] Unexpected error parsing response body as a string",
                    throwable = ex,
                )
                // This ClientException is not one of the exception types putCollectedData catches,
                // so it reaches the caller directly.
                throw DataCollectionException.ClientException("Unexpected error parsing response body as a string", ex)
            }

            // The status code is copied as-is; no success check happens here.
            return PutResult(
                response.code(),
                bodyString,
                requestId
            )
        }
    }

    /**
     * Convenience function to get the X-Ray trace ID or request ID from response headers.
     */
    private fun getRequestId(responseHeaders: okhttp3.Headers): String {
        // The fallback order is X-Ray trace ID, then request ID, then an empty string, so the
        // result is never null.
        return responseHeaders.getXrayTraceId()
            ?: responseHeaders.getRequestId()
            ?: ""
    }
}
