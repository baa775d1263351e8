/*
 * Sends batches of encoded fitness data for one accessory to the ingestion service over OkHttp and
 * turns the reply into an IngestionResponse. ingestFitnessData checks the batch and fetches an
 * access token. buildRequest then assembles a JSON POST holding the data blobs, device and app
 * metadata and any down-channel subscriptions, and ingestFitnessData maps transport and service
 * failures to IngestionException subtypes. The response body passes through a chain of parsers for
 * algorithm results, control notifications and subscription results, the last split into success
 * and failure entries that each parse a nested error. Each deserialization step records its own
 * metric event with success-rate and error counters, and a subscription entry that fails to parse
 * is dropped without failing the whole response.
 */
package com.amazon.wellness.connectivity.fitnessData

import androidx.annotation.VisibleForTesting
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.configuration.Device
import com.amazon.wellness.connectivity.configuration.HealthtechIngestionEndpointProvider
import com.amazon.wellness.connectivity.configuration.IngestionEndpointConfigurationException
import com.amazon.wellness.connectivity.listeners.DeviceAttentionRequired
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.connectivity.utility.InstrumentedJSONParser
import com.amazon.wellness.platform.auth.AccessTokenException
import com.amazon.wellness.platform.auth.AccountNotLoggedInException
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.auth.NoCurrentPersonException
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.util.OkHttpErrorClassification
import com.amazon.wellness.platform.util.OkHttpIOException
import com.amazon.wellness.platform.util.executeSuspend
import com.amazon.wellness.platform.util.exhaustive
import com.amazon.wellness.platform.util.getXrayTraceId
import com.amazon.wellness.platform.util.getRequestId as getRequestIdFromHeaders
import com.amazon.wellness.platform.util.serviceUrl

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implementation of [IngestionServiceClient] which uses [OkHttp] to send requests to the Ingestion
 * Service backend.
 *
 * @property client The [OkHttpClient] instance used to make requests.
 * @property authentication The [Authentication] instance used to fetch the service access token and DSN.
 * @property lastInteractionStore Used for tracking last user interaction with device.
 * @property buildInfo Used for retrieving build information of the host app (e.g: app version).
 * @property platformVersion The string representation of the running platform version.
 * @property supportedDevices The set of devices currently supported.
 * @property ingestionServiceEndpointProvider The provider for the Ingestion Service endpoint.
 * @property logger Logger for this class to record relevant information.
 * @property metrics Metrics for this class to record relevant information.
 * @property coroutineContext The [CoroutineContext] to run suspend functions on.
 */
class OkHttpIngestionServiceClient(
    private val client: OkHttpClient,
    private val authentication: Authentication,
    private val lastInteractionStore: LastInteractionStore,
    private val buildInfo: BuildInfo,
    private val platformVersion: String,
    private val supportedDevices: Set<Device>,
    metrics: Metrics,
    logger: Logger,
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
    private val ingestionServiceEndpointProvider: HealthtechIngestionEndpointProvider,
) : IngestionServiceClient {

    /**
     * Wraps the injected logger so every message from this class carries the shown scope names;
     * all later logging goes through this property, not the constructor parameter.
     */
    private val logger: PlainLogger = ScopedLogger(logger, "ConnectivityFitnessData", "IngestionServiceClient")
    /**
     * Wraps the injected metrics with the service name used by every event this class creates
     * (serviceName inside the with(metrics) blocks).
     */
    private val metrics = ServiceMetrics(metrics, "IngestionServiceClient")
    /**
     * this.metrics and this.logger select the wrapped properties; a bare metrics or logger here
     * would resolve to the constructor parameters, and the parser's instrumentation would lose the
     * scoping.
     */
    private val instrumentedJSONParser = InstrumentedJSONParser(this.metrics, this.logger)

    /**
     * Prefers the X-Ray trace id, then the request-id header, and falls back to an empty string so
     * the error message and exception always get a non-null id.
     */
    private fun getRequestId(responseHeaders: Headers) = getXrayTraceId(responseHeaders) ?: responseHeaders.getRequestIdFromHeaders() ?: ""

    /**
     * Runs the whole upload on coroutineContext, which defaults to Dispatchers.Default. It throws
     * IllegalArgumentException for a bad batch, IngestionException subtypes for auth, endpoint,
     * client and service failures, and rethrows any other error unchanged.
     */
    override suspend fun ingestFitnessData(ingestionRequest: IngestionRequest): IngestionResponse {
        return withContext(coroutineContext) {
            // A null list becomes empty here, so null and empty input both fail the require below
            // with IllegalArgumentException.
            val encodedIngestionData = ingestionRequest.encodedIngestionData.orEmpty()
            require(encodedIngestionData.isNotEmpty()) {
                "EncodedIngestionData provided to IngestionService should not be empty"
            }
            // Every element must describe the same accessory, because the request has a single
            // dataSource block built from these details.
            val accessoryDetails = encodedIngestionData.first().toAccessoryDetails()
            // Finds the first element whose details differ from the first element's (by equality)
            // and keeps its details.
            val invalidAccessoryDetails = encodedIngestionData.find { it.toAccessoryDetails() != accessoryDetails }?.toAccessoryDetails()
            require(invalidAccessoryDetails == null) {
                // The message uses the redacted accessory name for both sides, so neither set of
                // details is written to the exception text.
                val invalidDeviceText =
                    "Found element with incorrect AccessoryDetails [" +
                        accessoryRedactedName() +
                        "] that does not match the expected AccessoryDetails [" +
                        accessoryRedactedName() +
                        "]"
                invalidDeviceText
            }
            // Fetched before the request is built because the token goes into a request header.
            val accessToken =
                try {
                    authentication.getAccessToken()
                } catch (e: Exception) {
                    // Only the three listed auth failures become AuthenticationException; any
                    // other exception is rethrown as-is.
                    when (e) {
                        is AccountNotLoggedInException,
                        is NoCurrentPersonException,
                        is AccessTokenException,
                        -> throw IngestionException.AuthenticationException("Unexpected error fetching user access token", e)
                        else -> throw e
                    }
                }

            val request =
                try {
                    // uploaderContext is asserted non-null with !!, so a request without it throws
                    // NullPointerException here; that exception is not caught by the handler
                    // below.
                    buildRequest(
                        uploaderContext = ingestionRequest.uploaderContext!!,
                        encodedIngestionData = encodedIngestionData,
                        accessoryDetails = accessoryDetails,
                        accessToken = accessToken,
                        lastSyncMetadata = ingestionRequest.lastSyncMetadata,
                        downChannelSubscriptions = ingestionRequest.downChannelSubscriptions,
                    )
                } catch (e: IngestionEndpointConfigurationException) {
                    // The endpoint provider is only called inside buildRequest, so a configuration
                    // error surfaces here and is rethrown as MissingIngestionEndpointException.
                    throw IngestionException.MissingIngestionEndpointException("Failed to build request due to missing Ingestion endpoint", e)
                }

            // A new Call is created per upload. OkHttp calls execute once, so a retry must build a
            // new call.
            val call = client.newCall(request)
            val response =
                try {
                    call.executeSuspend() // Response closed when parsing response body.
                } catch (e: OkHttpIOException.OkHttpClientException) {
                    // Client-side failures (no usable HTTP response) are mapped by error
                    // classification in transformClientException.
                    throw e.transformClientException()
                } catch (e: OkHttpIOException.OkHttpServiceException) {
                    // Service failures carry the response headers, so the trace or request id is
                    // extracted for both the message and the exception.
                    val requestId = getRequestId(e.responseHeaders)
                    throw IngestionException.ServiceIngestionException("Failed to upload to ingestion service with ${e.code}: ${e.message}; RequestId - $requestId", e.code, requestId)
                }

            // Only responses that executeSuspend did not turn into an exception reach this parse.
            parseAsIngestionResponse(response)
        }
    }

    /**
     * Builds and returns an [Request] instance used to upload fitness data to the IngestionService.
     */
    @VisibleForTesting
    suspend fun buildRequest(
        uploaderContext: UploaderContext,
        encodedIngestionData: List<DownloaderQueueOutput.EncodedIngestionData>,
        accessoryDetails: AccessoryDetails,
        accessToken: String,
        lastSyncMetadata: String?,
        downChannelSubscriptions: List<DownChannelSubscription>?,
    ): Request {
        // One timestamp is used for the offset so the offset reflects the zone rules, including
        // daylight saving, at the moment of sending.
        val currentTimeMillis = System.currentTimeMillis()
        // getOffset returns milliseconds and convert truncates to whole minutes; for example UTC-5
        // gives -18,000,000 ms, which becomes -300, and UTC+5:30 gives 19,800,000 ms, which
        // becomes 330.
        val timezoneOffsetMinutes = TimeUnit.MINUTES.convert(TimeZone.getDefault().getOffset(currentTimeMillis).toLong(), TimeUnit.MILLISECONDS)
        // Null when no interaction is stored; the putOpt calls below then leave the key out.
        val lastInteractionTimestamp = lastInteractionStore.getLastInteraction()?.timestamp

        // Builds one JSON object per encoded element, in list order. JSONArray.put returns the
        // same array, so the fold accumulates into a single array.
        val blobJSONData =
            encodedIngestionData.fold(JSONArray()) { jsonArray, encodedData ->
                val blobId = BlobId(encodedData.ingestionMetadata.traceId!!, encodedData.ingestionMetadata.hexEncodedContinuationToken)
                val blobJSONObject =
                    JSONObject().apply {
                        put(BLOB_KEY, encodedData.fitnessData)
                        put(BLOB_ID_KEY, blobId.serializeForRequest())
                        put(BLOB_TIMESTAMP_KEY, encodedData.ingestionMetadata.syncStartTimeMillis)
                    }
                jsonArray.put(blobJSONObject)
            }

        // The device type key is added only when the accessory reports one. Model and firmware
        // version are always put, and org.json drops a key whose value is null.
        val deviceJSONObject =
            JSONObject().apply {
                accessoryDetails.accessoryDeviceType?.let { deviceType ->
                    put(DEVICE_TYPE_KEY, deviceType)
                }
                put(MODEL_KEY, accessoryDetails.accessoryName)
                put(FIRMWARE_VERSION_KEY, accessoryDetails.accessoryFirmwareVersion)
            }

        val softwareMetadataJSONObject =
            JSONObject().apply {
                // The lambda supplies "Unknown" as the fallback build type value.
                put(BUILD_TYPE_KEY, buildInfo.getBuildType { UNKNOWN_BUILD_TYPE_VALUE })
                // The instance id sent is the account DSN taken from the authentication component.
                put(INSTANCE_ID_KEY, authentication.dsn)
                put(VERSION_KEY, buildInfo.simplifiedAppVersion)
                put(PLATFORM_KEY, PLATFORM_VALUE)
                put(PLATFORM_VERSION_KEY, platformVersion)
            }

        // The accessory serial number becomes the data source id, which ties every blob in this
        // request to one device.
        val dataSourceJSONObject =
            JSONObject().apply {
                put(ID_KEY, accessoryDetails.accessorySerialNumber)
                put(DEVICE_METADATA_KEY, deviceJSONObject)
                put(SOFTWARE_METADATA_KEY, softwareMetadataJSONObject)
            }

        // The invocation conditions come from the uploader context; the timezone offset and last
        // interaction timestamp are also repeated at the top level of the request below.
        val appContextJSONObject =
            JSONObject().apply {
                put(INVOCATION_CONDITIONS_KEY, JSONArray(uploaderContext.toInvocationConditions()))
                put(TIMEZONE_OFFSET_MINUTES_KEY, timezoneOffsetMinutes)
                putOpt(LAST_INTERACTION_TIMESTAMP_KEY, lastInteractionTimestamp)
            }

        // Local so that it can use the class logger. It serializes each known subscription type
        // with the same five fields; null optional values are dropped by org.json put, so those
        // keys are omitted.
        fun List<DownChannelSubscription>.toJSONArray(): JSONArray {
            return this.fold(JSONArray()) { jsonArray, subscription ->
                val jsonOrNull =
                    when (subscription) {
                        is DownChannelSubscription.ProtobufSubscription ->
                            JSONObject().apply {
                                put(SubscriptionRequestKeys.DATA_FORMAT, subscription.dataFormat?.value)
                                put(SubscriptionRequestKeys.SUBSCRIPTION_ID, subscription.subscriptionId)
                                put(SubscriptionRequestKeys.QUERY_ID, subscription.queryId?.value)
                                put(SubscriptionRequestKeys.QUERY_ID_VERSION, subscription.queryIdVersion?.version)
                                put(SubscriptionRequestKeys.DATA_FORMAT_VERSION, subscription.dataFormatVersion?.value)
                            }

                        is DownChannelSubscription.StoredProcedureSubscription ->
                            JSONObject().apply {
                                put(SubscriptionRequestKeys.DATA_FORMAT, subscription.dataFormat?.value)
                                put(SubscriptionRequestKeys.SUBSCRIPTION_ID, subscription.subscriptionId)
                                put(SubscriptionRequestKeys.QUERY_ID, subscription.queryId?.value)
                                put(SubscriptionRequestKeys.QUERY_ID_VERSION, subscription.queryIdVersion?.version)
                                put(SubscriptionRequestKeys.DATA_FORMAT_VERSION, subscription.dataFormatVersion?.value)
                            }

                        is DownChannelSubscription.Unknown -> {
                            logger.warn("Received unhandled subscription type: $subscription. Will not be added to the subscriptionRequest")
                            null
                        }
                    }.exhaustive
                // put returns the same array, so both branches yield the accumulator.
                jsonOrNull?.let { jsonArray.put(it) } ?: jsonArray
            }
        }

        // Null when the caller passes no subscriptions, in which case putOpt omits the key; an
        // empty list still sends an empty array.
        val downChannelSubscriptionJsonArray = downChannelSubscriptions?.toJSONArray()

        val requestJSONObject =
            JSONObject().apply {
                // Keys whose value may be absent use putOpt so null values are left out instead of
                // failing or writing JSON null.
                put(PROTOCOL_VERSION_KEY, PROTOCOL_VERSION_VALUE)
                put(DATA_KEY, blobJSONData)
                put(APP_CONTEXT_KEY, appContextJSONObject)
                put(DATA_SOURCE_KEY, dataSourceJSONObject)
                putOpt(LAST_OPAQUE_METADATA_KEY, lastSyncMetadata)
                putOpt(DOWN_CHANNEL_SUBSCRIPTIONS_KEY, downChannelSubscriptionJsonArray)
                put(TIMEZONE_OFFSET_MINUTES_KEY, timezoneOffsetMinutes)
                putOpt(LAST_INTERACTION_TIMESTAMP_KEY, lastInteractionTimestamp)
            }

        // The media type is also set on the body, and the explicit header below sets the same
        // value on the request.
        val requestBodyJSON =
            requestJSONObject.toString().toRequestBody(CONTENT_TYPE_VALUE.toMediaTypeOrNull())
        // May throw IngestionEndpointConfigurationException, which ingestFitnessData translates;
        // it is read after the body is built, so a configuration error wastes only local work.
        val ingestionServiceEndpoint = ingestionServiceEndpointProvider.getIngestionServiceEndpoint()

        // The access token travels in the header named by MAP_KEY, not in the body.
        return Request.Builder()
            .url(serviceUrl(ingestionServiceEndpoint))
            .header(MAP_KEY, accessToken)
            .header(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE)
            .post(requestBodyJSON)
            .build()
    }

    /**
     * Records one DeserializeResponseBody event per response with a timer and a SuccessRate
     * counter of 1.0 or 0.0; on failure it also adds counters named after the exception class,
     * then rethrows.
     */
    private fun parseAsIngestionResponse(response: Response): IngestionResponse {
        // with(metrics) brings serviceName into scope from the ServiceMetrics wrapper.
        return with(metrics) {
            val event = metrics.createMetricEvent(serviceName, "DeserializeResponseBody")
            val startTime = Date().time
            try {
                // A missing body yields a response with a null body. use closes the body even when
                // parsing throws, which is what releases the response.
                IngestionResponse(
                    response.code,
                    response.body?.use { responseBody ->
                        parseAsIngestionResponseBody(responseBody)
                    },
                ).also {
                    event.addCounter("SuccessRate", 1.0)
                }
            } catch (e: Throwable) {
                // For example a malformed body gives "Error.JSONException", counted alone and
                // again under "SuccessRate.Error.JSONException".
                val errorMetricName = "Error.${e::class.java.simpleName}"
                event.addCounter("SuccessRate", 0.0)
                event.addCounter(errorMetricName, 1.0)
                event.addCounter("SuccessRate.$errorMetricName", 1.0)
                throw e
            } finally {
                // Runs on both paths, so every parse attempt is timed and recorded exactly once,
                // including ones that throw.
                event.addTimer("Time", Date().time - startTime)
                metrics.recordMetric(event, null)
            }
        }
    }

    /**
     * A body that is not a JSON object throws JSONException from this constructor, and
     * parseAsIngestionResponse records and rethrows it. Every other field is optional and defaults
     * instead of failing.
     */
    private fun parseAsIngestionResponseBody(responseBody: ResponseBody): IngestionResponseBody {
        val ingestionResponseBodyJSONObject = JSONObject(responseBody.string())
        val message = instrumentedJSONParser.optStringInstrumented(MESSAGE_KEY, ingestionResponseBodyJSONObject)
        val opaqueMetadata = instrumentedJSONParser.optStringInstrumented(OPAQUE_METADATA_KEY, ingestionResponseBodyJSONObject)
        // Maps each key of algorithmResults to its result type and payload. An entry that is not
        // an object, or lacks either field, gets "" for that field rather than being dropped.
        val algorithmResults: Map<String, AlgorithmComputeResponse> =
            instrumentedJSONParser.optJSONObjectInstrumented(ALGORITHM_RESULTS, ingestionResponseBodyJSONObject)?.let { algorithmResultsJSONObjects ->
                algorithmResultsJSONObjects.keys().asSequence()
                    .filterIsInstance<String>()
                    .fold(mutableMapOf()) { algorithmResultsMap, deviceIdKey ->
                        val algorithmResult =
                            AlgorithmComputeResponse(
                                resultType = instrumentedJSONParser.optJSONObjectInstrumented(deviceIdKey, algorithmResultsJSONObjects)
                                    ?.let {
                                        // The entry object is looked up twice, once for each
                                        // field; both lookups read the same key, so the two fields
                                        // always come from the same entry.
                                        instrumentedJSONParser.optStringInstrumented(ALGORITHM_RESULT_TYPE, it)
                                    } ?: "",
                                response =
                                    instrumentedJSONParser.optJSONObjectInstrumented(deviceIdKey, algorithmResultsJSONObjects)
                                        ?.let {
                                            instrumentedJSONParser.optStringInstrumented(ALGORITHM_RESPONSE_PAYLOAD, it)
                                        } ?: "",
                            )
                        algorithmResultsMap.put(deviceIdKey, algorithmResult)
                        algorithmResultsMap
                    }
            } ?: emptyMap()
        // Absent when the key is missing or when no known notification parses.
        val controlNotifications = (instrumentedJSONParser.optJSONObjectInstrumented(CONTROL_NOTIFICATIONS, ingestionResponseBodyJSONObject))?.let(::parseAsControlNotifications)
        // The parser returns null when the subscription results lack a usable blobId.
        val downChannelSubscriptionResult = instrumentedJSONParser.optJSONObjectInstrumented(SUBSCRIPTION_RESULTS, ingestionResponseBodyJSONObject)?.let(::parseDownChannelSubscriptionResult)
        // A missing message becomes "", while syncMetadata stays null when absent so callers can
        // tell that no new metadata was sent.
        return IngestionResponseBody(
            message = message ?: "",
            syncMetadata = opaqueMetadata,
            algorithmComputeResults = algorithmResults,
            controlNotifications = controlNotifications,
            downChannelResults = downChannelSubscriptionResult,
        )
    }

    /**
     * Looks up the [JSONObject] under every key of the control notifications and parses the known
     * ones; unknown notifications are logged and skipped.
     */
    private fun parseAsControlNotifications(controlNotificationsJSONObject: JSONObject): ControlNotifications? {
        // Walks every key so that unknown notification types are logged rather than silently
        // ignored.
        val controlNotificationsJSONObjectKeys = controlNotificationsJSONObject.keys()
        var deviceAttentionRequired: DeviceAttentionRequired? = null

        while (controlNotificationsJSONObjectKeys.hasNext()) {
            val controlNotificationKey = controlNotificationsJSONObjectKeys.next() as String
            // Values that are not JSON objects are skipped without logging.
            val controlNotification = instrumentedJSONParser.optJSONObjectInstrumented(controlNotificationKey, controlNotificationsJSONObject) ?: continue
            when (controlNotificationKey) {
                DEVICE_ATTENTION_REQUIRED_NOTIFICATION -> {
                    // A DeviceAttentionRequired entry without a long timestamp parses to null,
                    // which leaves no notification.
                    deviceAttentionRequired = controlNotification.parseAsDeviceAttentionRequired()
                }
                else -> logger.error("Unknown JSON object in ControlNotifications; key: $controlNotificationKey; json: $controlNotification")
            }
        }

        // Returns null unless a DeviceAttentionRequired notification parsed, so a block holding
        // only unknown keys yields no ControlNotifications.
        return deviceAttentionRequired?.let { ControlNotifications(it) }
    }

    /**
     * Parses the down-channel subscription results. Returns null when there are none or when the
     * blobId is missing or malformed.
     */
    @VisibleForTesting
    fun parseDownChannelSubscriptionResult(jsonObject: JSONObject?): SubscriptionResults? {
        // Accepts null so it can be called directly on an optional lookup.
        if (jsonObject == null) return null
        val rawBlobId = instrumentedJSONParser.optStringInstrumented(SubscriptionResultKeys.BLOB_ID, jsonObject)
        // The blob id carries the trace id and continuation token that link these results back to
        // a blob sent in the request.
        val blobId = rawBlobId?.let { BlobId.parseFromResponse(it) }
        if (blobId == null) {
            logger.error("Received malformed blobId within SubscriptionResult: $rawBlobId")
            // A valid SubscriptionResult cannot be created without a blobId
            return null
        }

        // Missing or non-array lists become empty; elements that fail to parse are dropped by the
        // list parsers, so the result may hold fewer entries than the JSON.
        val successes = instrumentedJSONParser.optJSONArrayInstrumented(SubscriptionResultKeys.SUBSCRIPTION_SUCCESS, jsonObject)
            ?.let(::parseAsSubscriptionSuccessList) ?: emptyList()

        val failures = instrumentedJSONParser.optJSONArrayInstrumented(SubscriptionResultKeys.SUBSCRIPTION_FAILURES, jsonObject)
            ?.let(::parseAsSubscriptionFailureList) ?: emptyList()

        return SubscriptionResults(
            traceId = blobId.traceId,
            continuationToken = blobId.continuationToken,
            data = successes,
            failedSubscriptions = failures,
        )
    }

    /**
     * Elements that are not objects, or whose parse returns null, are left out; order of the
     * remaining elements is kept.
     */
    private fun parseAsSubscriptionSuccessList(jsonArray: JSONArray): List<SubscriptionSuccess> {
        return (0 until jsonArray.length())
            .mapNotNull { successIndex ->
                jsonArray.optJSONObject(successIndex)?.parseAsSubscriptionSuccess()
            }
    }

    /**
     * Each element gets its own metric event. Only JSONException marks the element as unparsable
     * and returns null; any other throwable is rethrown after being counted.
     */
    private fun JSONObject.parseAsSubscriptionSuccess(): SubscriptionSuccess? {
        return with(metrics) {
            val event = metrics.createMetricEvent(serviceName, "DeserializeResponseBody")
            val successRateName = IngestionServiceClientMetrics.MetricName.composeValidMetricName("parseSubscriptionSuccessSuccessRate")
            try {
                // getString throws JSONException when a required key is missing, so a missing
                // resultType, subscriptionId or dataFormat drops the element.
                val resultType = SubscriptionResultType.fromString(getString(SubscriptionResultKeys.RESULT_TYPE))
                // Entries in the success list must say Success. Anything else, including an
                // unrecognised type that parses to null, is rejected.
                if (resultType != SubscriptionResultType.Success) {
                    logger.error("Received non-success subscription result within subscription successes")
                    throw JSONException("Non-success resultType received")
                }

                val subscriptionId = getString(SubscriptionResultKeys.SUBSCRIPTION_ID)

                val rawDataFormat = getString(SubscriptionResultKeys.DATA_FORMAT)
                val dataFormat = SubscriptionDataFormat.fromString(rawDataFormat)
                if (dataFormat == null) {
                    logger.error("Received unknown data format of $rawDataFormat")
                    throw JSONException("Unexpected Subscription data format")
                }
                // The payload is optional; without it the success carries an empty map. Each entry
                // is read with getString, so a value that getString cannot return fails the whole
                // element.
                val payload =
                    mutableMapOf<String, String>().apply {
                        optJSONObject(SubscriptionResultKeys.Success.PAYLOAD)?.let { payloadJSONObject ->
                            val payloadKeys = payloadJSONObject.keys()
                            while (payloadKeys.hasNext()) {
                                val key = payloadKeys.next() as String
                                if (payloadJSONObject.has(key)) {
                                    this[key] = payloadJSONObject.getString(key)
                                }
                            }
                        }
                    }
                // Unknown is rejected like an unparsable format, so only Rcd and Json produce a
                // result.
                when (dataFormat) {
                    SubscriptionDataFormat.Rcd -> SubscriptionSuccess.Rcd(subscriptionId = subscriptionId, payload = payload)
                    SubscriptionDataFormat.Json -> SubscriptionSuccess.Json(subscriptionId = subscriptionId, payload = payload)
                    SubscriptionDataFormat.Unknown -> {
                        logger.error("Received unknown data format of $rawDataFormat")
                        throw JSONException("Unexpected Subscription data format")
                    }
                }.exhaustive.also {
                    event.addCounter(successRateName, 1.0)
                }
            } catch (e: Throwable) {
                val errorMetricName = "Error.${e::class.java.simpleName}"
                event.addCounter(successRateName, 0.0)
                event.addCounter(errorMetricName, 1.0)
                event.addCounter("$successRateName.$errorMetricName", 1.0)
                if (e is JSONException) {
                    logger.debug("Unable to parse SubscriptionSuccess to ${SubscriptionSuccess::class.simpleName} from JSON Object: $event")
                    return null
                } else {
                    throw e
                }
            } finally {
                metrics.recordMetric(event, null)
            }
        }
    }

    private fun parseAsSubscriptionFailureList(jsonArray: JSONArray): List<SubscriptionFailure> {
        return (0 until jsonArray.length())
            .mapNotNull { failureIndex ->
                jsonArray.optJSONObject(failureIndex)?.parseAsSubscriptionFailure()
            }
    }

    /**
     * Same metric and error pattern as the success parser. dataFormat, subscriptionId and the
     * subscriptionError object are required, while an unrecognised resultType falls back to
     * Unknown.
     */
    private fun JSONObject.parseAsSubscriptionFailure(): SubscriptionFailure? {
        return with(metrics) {
            val event = metrics.createMetricEvent(serviceName, "DeserializeResponseBody")
            val successRateName = IngestionServiceClientMetrics.MetricName.composeValidMetricName("parseSubscriptionFailureSuccessRate")
            try {
                val subscriptionId = getString(SubscriptionResultKeys.SUBSCRIPTION_ID)

                val rawDataFormat = getString(SubscriptionResultKeys.DATA_FORMAT)
                val dataFormat = SubscriptionDataFormat.fromString(rawDataFormat)
                if (dataFormat == null) {
                    logger.error("Received unknown data format of $rawDataFormat")
                    throw JSONException("Unexpected Subscription data format")
                }

                val rawResultType = getString(SubscriptionResultKeys.RESULT_TYPE)
                // Only logged at debug level, because an unknown result type does not stop the
                // failure from being reported.
                val resultType = SubscriptionResultType.fromString(rawResultType) ?: SubscriptionResultType.Unknown.also {
                    logger.debug("Unable to parse failure result type of: $rawResultType")
                }

                // getJSONObject throws JSONException when the error object is missing. If the
                // nested parse returns null the failure is null, yet the counter below still
                // records 1.0 for this step; the nested parser records its own 0.0.
                val subscriptionFailure =
                    getJSONObject(SubscriptionResultKeys.Failure.SUBSCRIPTION_ERROR)
                        .parseAsSubscriptionError()
                        ?.let { subscriptionError ->
                            SubscriptionFailure(
                                subscriptionId = subscriptionId,
                                dataFormat = dataFormat,
                                resultType = resultType,
                                subscriptionError = subscriptionError,
                            )
                        }
                (subscriptionFailure).also {
                    event.addCounter(successRateName, 1.0)
                }
            } catch (e: Throwable) {
                val errorMetricName = "Error.${e::class.java.simpleName}"
                event.addCounter(successRateName, 0.0)
                event.addCounter(errorMetricName, 1.0)
                event.addCounter("$successRateName.$errorMetricName", 1.0)
                if (e is JSONException) {
                    logger.debug("Unable to parse ${SubscriptionFailure::class.simpleName} from JSON Object: $event")
                    return null
                } else {
                    throw e
                }
            } finally {
                metrics.recordMetric(event, null)
            }
        }
    }

    /**
     * Records a separate metric event, nested inside the failure parser's event. Message and
     * retryable default to "" and false, but a missing errorType throws JSONException and yields
     * null.
     */
    private fun JSONObject.parseAsSubscriptionError(): SubscriptionError? {
        return with(metrics) {
            val event = metrics.createMetricEvent(serviceName, "DeserializeResponseBody")
            val successRateName = IngestionServiceClientMetrics.MetricName.composeValidMetricName("parseSubscriptionErrorSuccessRate")
            try {
                val message =
                    if (has(SubscriptionResultKeys.Failure.Error.ERROR_MESSAGE)) {
                        getString(SubscriptionResultKeys.Failure.Error.ERROR_MESSAGE)
                    } else {
                        logger.warn("SubscriptionError lacks message. Defaulting to empty")
                        ""
                    }

                val rawErrorType = getString(SubscriptionResultKeys.Failure.Error.ERROR_TYPE)
                val subscriptionError =
                    when (val errorType = SubscriptionErrorType.fromString(rawErrorType)) {
                        null -> {
                            logger.warn("Failed to identify ${SubscriptionErrorType::class.simpleName} value:$rawErrorType")
                            SubscriptionError(
                                false,
                                SubscriptionErrorType.UnknownFailure,
                                message,
                            )
                        }
                        else -> {
                            SubscriptionError(
                                if (has(SubscriptionResultKeys.Failure.Error.RETRYABLE)) {
                                    // getBoolean throws JSONException for a value it cannot read
                                    // as a boolean, which makes the whole error null.
                                    getBoolean(SubscriptionResultKeys.Failure.Error.RETRYABLE)
                                } else {
                                    logger.warn("SubscriptionError lacks retryable flag. Defaulting to false")
                                    false
                                },
                                errorType,
                                message,
                            )
                        }
                    }
                (subscriptionError).also {
                    event.addCounter(successRateName, 1.0)
                }
            } catch (e: Throwable) {
                val errorMetricName = "Error.${e::class.java.simpleName}"
                event.addCounter(successRateName, 0.0)
                event.addCounter(errorMetricName, 1.0)
                event.addCounter("$successRateName.$errorMetricName", 1.0)
                if (e is JSONException) {
                    logger.debug("Unable to parse ${SubscriptionError::class.simpleName} from JSON Object: $event")
                    return null
                } else {
                    throw e
                }
            } finally {
                metrics.recordMetric(event, null)
            }
        }
    }

    /**
     * Produces AttentionIsRequired with the timestamp when a long is present; otherwise null,
     * which the caller treats as no notification.
     */
    private fun JSONObject.parseAsDeviceAttentionRequired(): DeviceAttentionRequired? {
        return instrumentedJSONParser
            .optLongInstrumented(DEVICE_ATTENTION_REQUIRED_PAYLOAD_TIMESTAMP, this)
            ?.let { DeviceAttentionRequired.AttentionIsRequired(it) }
    }

    /**
     * Maps each transport error classification to an IngestionException subtype. The when is an
     * expression on the enum, so adding a classification fails compilation until it is mapped
     * here. CONNECTION_ERROR and SSL_ERROR share ConnectionException and differ only in message.
     */
    private fun OkHttpIOException.OkHttpClientException.transformClientException(): IngestionException.ClientIngestionException {
        return when (classification) {
            OkHttpErrorClassification.TIMEOUT -> IngestionException.TimeoutException("Request to Ingestion Service timed out", this)
            OkHttpErrorClassification.CONNECTION_ERROR -> IngestionException.ConnectionException("Error connecting to Ingestion Service", this)
            OkHttpErrorClassification.SSL_ERROR -> IngestionException.ConnectionException("Error establishing secure connection to Ingestion Service", this)
            OkHttpErrorClassification.OTHER -> IngestionException.ClientIngestionException("Failed to send request to Ingestion Service", this)
        }
    }

    /**
     * JSON field names, header names and fixed values for the request, then JSON field names read
     * from the response.
     */
    companion object {
        // Request
        private const val APP_CONTEXT_KEY = "appContext"
        private const val BLOB_ID_KEY = "blobId"
        private const val BLOB_KEY = "blob"
        private const val BLOB_TIMESTAMP_KEY = "blobTimestamp"
        private const val BUILD_TYPE_KEY = "buildType"
        private const val CONTENT_TYPE_KEY = "Content-Type"
        private const val CONTENT_TYPE_VALUE = "application/json"
        private const val DATA_KEY = "data"
        private const val DATA_SOURCE_KEY = "dataSource"
        private const val DEVICE_METADATA_KEY = "deviceMetadata"
        private const val DEVICE_TYPE_KEY = "deviceType"
        private const val FIRMWARE_VERSION_KEY = "firmwareVersion"
        private const val ID_KEY = "id"
        private const val INSTANCE_ID_KEY = "instanceId"
        private const val INVOCATION_CONDITIONS_KEY = "conditions"
        private const val LAST_OPAQUE_METADATA_KEY = "lastOpaqueMetadata"
        /**
         * Header name that carries the access token on every request.
         */
        private const val MAP_KEY = "Map"
        private const val MODEL_KEY = "model"
        private const val PLATFORM_KEY = "platform"
        private const val PLATFORM_VALUE = "android"
        private const val PLATFORM_VERSION_KEY = "platformVersion"
        private const val PROTOCOL_VERSION_KEY = "protocolVersion"
        /**
         * Sent as the protocolVersion of every request body.
         */
        private const val PROTOCOL_VERSION_VALUE = "V1"
        private const val SOFTWARE_METADATA_KEY = "softwareMetadata"
        private const val TIMEZONE_OFFSET_MINUTES_KEY = "timezoneOffsetMinutes"
        private const val LAST_INTERACTION_TIMESTAMP_KEY = "lastInteractionTimestamp"
        private const val UNKNOWN_BUILD_TYPE_VALUE = "Unknown"
        private const val VERSION_KEY = "version"
        private const val DOWN_CHANNEL_SUBSCRIPTIONS_KEY = "downChannelSubscriptions"

        // Response
        private const val ALGORITHM_RESPONSE_PAYLOAD = "responsePayload"
        private const val ALGORITHM_RESULTS = "algorithmResults"
        private const val ALGORITHM_RESULT_TYPE = "resultType"
        private const val CONTROL_NOTIFICATIONS = "controlNotifications"
        private const val DEVICE_ATTENTION_REQUIRED_NOTIFICATION = "DeviceAttentionRequired"
        private const val DEVICE_ATTENTION_REQUIRED_PAYLOAD_TIMESTAMP = "timestamp"
        private const val MESSAGE_KEY = "message"
        private const val OPAQUE_METADATA_KEY = "opaqueMetadata"
        /**
         * The response key for down-channel subscription results differs from the request key for
         * subscriptions.
         */
        private const val SUBSCRIPTION_RESULTS = "downChannelResults"

        /**
         * Field names for each serialized subscription in the request; both known subscription
         * types use all five.
         */
        object SubscriptionRequestKeys {
            const val SUBSCRIPTION_ID = "subscriptionId"
            const val DATA_FORMAT = "dataFormat"
            const val QUERY_ID = "queryId"
            const val QUERY_ID_VERSION = "queryIdVersion"
            const val DATA_FORMAT_VERSION = "dataFormatVersion"
        }

        /**
         * Field names inside the subscription results. resultType, dataFormat and subscriptionId
         * are read from both success and failure entries, and the success list sits under "data".
         */
        object SubscriptionResultKeys {
            const val RESULT_TYPE = "resultType"
            const val BLOB_ID = "blobId"
            const val SUBSCRIPTION_SUCCESS = "data"
            const val SUBSCRIPTION_FAILURES = "failedSubscriptions"
            const val DATA_FORMAT = "dataFormat"
            const val SUBSCRIPTION_ID = "subscriptionId"

            object Success {
                const val PAYLOAD = "payload"
            }

            object Failure {
                const val SUBSCRIPTION_ERROR = "subscriptionError"

                /**
                 * Fields of the nested subscriptionError object; only errorType is required, the
                 * other two have defaults in the parser.
                 */
                object Error {
                    const val ERROR_MESSAGE = "errorMessage"
                    const val ERROR_TYPE = "errorType"
                    const val RETRYABLE = "retryable"
                }
            }
        }
    }
}
