package com.amazon.wellness.connectivity.fitnessData

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.downchannel.HttpIngestionServiceFitnessDataHandler
import com.amazon.wellness.connectivity.downchannel.storage.SyncDetails
import com.amazon.wellness.connectivity.fitnessData.DownloaderQueueOutput.EncodedIngestionData
import com.amazon.wellness.connectivity.listeners.ControlNotificationsListener
import com.amazon.wellness.connectivity.listeners.DeviceAttentionRequired
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.utility.getPersonIdSafely
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.network.AxleNetwork
import android.os.SystemClock
import javax.net.ssl.HttpsURLConnection

/**
 * Implementation of the uploader to upload data to ingestion service
 *
 * @param ingestionServiceClient client for uploading fitness data
 * @param lastSyncMetadataStore used to finding and updating the last sync metadata
 * @param authentication used to get the current person id
 * @param algorithmComputeResultsQueue queue that handles algorithm compute results
 * @param httpDownChannelHandler handler to process Down Channel Responses
 * @param controlNotificationsListener observer to notify for control notifications
 * @param metrics logger to log time it takes to upload data
 * @param logger logger
 * @param timeSupplier used to determine the elapsed time in milli seconds
 */
class IngestionServiceUploader(
    private val ingestionServiceClient: IngestionServiceClient,
    private val lastSyncMetadataStore: LastSyncMetadataStore,
    private val authentication: Authentication,
    private val algorithmComputeResultsQueue:
    UserBoundQueueContainer<Map<String, AlgorithmComputeResponse>>,
    private val httpDownChannelHandler: HttpIngestionServiceFitnessDataHandler,
    private val controlNotificationsListener: ControlNotificationsListener,
    private val metrics: ServiceMetrics,
    private val logger: Logger,
    private val timeSupplier: () -> Long = { SystemClock.elapsedRealtime() }
) : IngestionUploader {

    /**
     * Upload the contents of the given `batch` to the ingestion service.
     *
     * @param reason the context for this upload request
     * @param batch the items to upload to ingestion
     * @return an [UploadStatus] indicating the result of the upload
     */
    override suspend fun upload(
        reason: UploaderContext,
        batch: List<EncodedIngestionData>
    ): UploadStatus {
        val dataUploadStartTime = timeSupplier()
        val traceKey = when (reason) {
            is UploaderContext.Sync -> reason.traceId
            UploaderContext.Retry -> "Retry"
        }
        val networkStatus = AxleNetwork.getStatus()
        // Checked before anything else, so an offline device defers without reading sync metadata
        // and without recording a metric event.
        if (!networkStatus.isInternetReachable) {
            logger.error("ConnectivityFitnessData", "Can't upload fitness data blob since we have no network")
            return UploadStatus.Deferred()
        }
        val personId: String? = authentication.getPersonIdSafely(
            logger
        )
        val lastSyncMetadata: String? = getLastSyncMetadata(personId)

        // Retries send no down channel subscriptions, so they record no subscription metrics later
        // either.
        val downChannelSubscriptions = when (reason) {
            is UploaderContext.Retry -> emptyList()
            else -> httpDownChannelHandler.createDownChannelSubscriptions()
        }
        val request = IngestionRequest(reason, batch, lastSyncMetadata, downChannelSubscriptions)

        val response: IngestionResponse = try {
            decorateServiceCall(
                metrics,
                operationName = "IngestionServiceUploader.uploadFitnessData",
                startTime = dataUploadStartTime
            ) {
                addString("TraceId", traceKey)
                ingestionServiceClient.ingestFitnessData(request)
            }
        } catch (e: IngestionException) {
            logger.error("ConnectivityFitnessData", "Failed to upload fitness data blob", e)
            return determineStatus(e)
        }

        logger.debug("ConnectivityFitnessData", "Received ${response.body?.message} response from Ingestion Service")

        // Update the last sync metadata
        updateLastSyncMetadata(personId, response)

        val deviceAttentionRequired = response.body?.controlNotifications?.deviceAttentionRequired
            ?: DeviceAttentionRequired.AttentionIsNotRequired
        // On the first ingested blob, which is what will be sent to the service, our ingestion
        // metadata is guaranteed to be there.
        val ingestionMetadata = batch.first().ingestionMetadata
        controlNotificationsListener.onNotification(
            ingestionMetadata = ingestionMetadata,
            notification = deviceAttentionRequired
        )

        // A failure to queue compute results defers the whole upload even though the service has
        // already accepted the data and the sync metadata is already stored.
        try {
            response.body?.algorithmComputeResults?.let { algorithmComputeResults ->
                algorithmComputeResultsQueue.getQueue()?.enqueue(listOf(algorithmComputeResults))
            }
        } catch (e: java.lang.Exception) {
            logger.error("ConnectivityFitnessData", "Failed to write to algorithm compute results queue", e)
            return UploadStatus.Deferred()
        }

        response.body?.downChannelResults?.let { downChannelResults ->
            try {
                // Because batch.first() is used, a batch that reaches this point must not be
                // empty.
                val syncStartTimeMillis = batch.first().ingestionMetadata.syncStartTimeMillis
                val accessoryDetails = batch.first().toAccessoryDetails()
                val accessoryDeviceType = accessoryDetails.accessoryDeviceType
                val accessorySerialNumber = accessoryDetails.accessorySerialNumber
                // Down channel results are handed on only when both the person id and the device
                // type are known; otherwise each missing value is logged on its own, and the
                // results are dropped.
                if (personId != null && accessoryDeviceType != null) {
                    httpDownChannelHandler.onNext(
                        syncDetails = SyncDetails(
                            syncStartTimeMillis = syncStartTimeMillis,
                            deviceType = accessoryDeviceType,
                            deviceSerialNumber = accessorySerialNumber,
                            continuationToken = downChannelResults.continuationToken
                        ),
                        personId = personId,
                        subscriptionResults = downChannelResults
                    )
                } else {
                    if (accessoryDeviceType == null) {
                        logger.error(
                            "ConnectivityFitnessData",
                            "[$traceKey] Failed to process Down Channel data device type is null"
                        )
                    }
                    if (personId == null) {
                        logger.error(
                            "ConnectivityFitnessData",
                            "[$traceKey] Failed to process Down Channel data because unable to get personId"
                        )
                    }
                }
            } catch (e: java.lang.Exception) {
                logger.error("ConnectivityFitnessData", "Failed to unpack down channel results", e)
            }
        }
        recordDownChannelResponseMetrics(downChannelSubscriptions, response.body?.downChannelResults)

        // This is kinda gross but currently the only way to discriminate between a successful 200
        // response and a partially successful 206
        return if (response.httpCode != HttpsURLConnection.HTTP_PARTIAL) {
            UploadStatus.Success()
        } else {
            UploadStatus.PartialSuccess()
        }
    }

    private fun recordDownChannelResponseMetrics(
        downChannelSubscriptions: List<DownChannelSubscription>,
        downChannelResponse: SubscriptionResults?
    ) {
        // Nothing is recorded when no subscriptions were sent.
        if (downChannelSubscriptions.isNotEmpty()) {
            val successfulSubscriptionIds =
                downChannelResponse?.data?.map { it.subscriptionId }?.toSet()
                    ?: emptySet()
            val failedSubscriptionIds =
                downChannelResponse?.failedSubscriptions?.map { it.subscriptionId }?.toSet()
                    ?: emptySet()
            val sentSubscriptionIds = downChannelSubscriptions.map { it.subscriptionId }.toSet()
            // One event is recorded per distinct subscription id, with 1.0 when the id came back
            // in either the successful or the failed list and 0.0 when it is missing from both. A
            // null response counts every sent id as 0.0.
            sentSubscriptionIds.forEach { subscriptionId ->
                val metricsInstance = metrics.metrics
                val metricEvent =
                    metricsInstance.createMetricEvent(metrics.serviceName, "IngestionServiceUploader.uploadFitnessData")
                try {
                    val isSuccce = successfulSubscriptionIds.contains(subscriptionId)
                    val isFailed = failedSubscriptionIds.contains(subscriptionId)
                    // A subscription counts as answered if it appears in either result list
                    metricEvent.addCounter(
                        "DownChannelSubscriptionResponse.SuccessRate",
                        if (isSuccce || isFailed) 1.0 else 0.0
                    )
                } finally {
                    // Recorded in finally so the event is kept even if adding the counter throws.
                    metricsInstance.recordMetric(metricEvent, null)
                }
            }
        }
    }

    /**
     * Checks to see if the supplied person id is null and returns null if so. Otherwise,
     * retrieves the last sync metadata for the given person and returns the value
     *
     * @param personId the person id
     * @return the last sync metadata for the person or null if the person id is null
     */
    private suspend fun getLastSyncMetadata(personId: String?): String? {
        // If there's no personId then the device isn't registered and no user is logged in
        if (personId == null) return null
        return lastSyncMetadataStore.getLastSyncMetadata(personId)
    }

    /**
     * Persists the new last sync metadata in our datastore. If the personId is null, then the
     * device has been deregistered and we should delete any last sync metadata we might have lingering
     * around. Otherwise, if the metadata isn't null, we persist it.
     *
     * @param personId the person id
     * @param ingestionResponse the response holding the new sync metadata (to be persisted)
     */
    internal suspend fun updateLastSyncMetadata(
        personId: String?,
        ingestionResponse: IngestionResponse
    ) {
        // A null person id wipes the metadata of every person, not just one entry.
        if (personId == null) {
            lastSyncMetadataStore.deleteAllLastSyncMetadata()
        } else {
            // A response with no sync metadata leaves the stored value unchanged.
            ingestionResponse.body?.syncMetadata?.let { syncMetadata ->
                lastSyncMetadataStore.putLastSyncMetadata(personId, syncMetadata)
            }
        }
    }

    /*
     * Service error codes that are retried or deferred:
     *
     * 500: "Internal Server Error" and 504: "Gateway Timeout" are retried.
     *
     * 401: "Unauthorized", 403: "Forbidden", 407: "Proxy Authentication Required",
     * 408: "Request Timeout", 429: "Too many requests" and 503: "Service Unavailable"
     * are deferred.
     *
     * Any other service error code is reported as an error.
     */
    private fun determineStatus(error: IngestionException): UploadStatus {
        // The when has no else branch, so every IngestionException subtype must be listed here; a
        // new subtype would not compile until it is mapped. Service codes are checked against the
        // retry list first, then the deferred list, and anything else is an error.
        return when (error) {
            is IngestionException.AuthenticationException,
            is IngestionException.ConnectionException,
            is IngestionException.MissingIngestionEndpointException,
            is IngestionException.TimeoutException -> UploadStatus.Deferred()

            is IngestionException.ClientIngestionException -> UploadStatus.Error(error)

            is IngestionException.ServiceIngestionException -> when (error.code) {
                in RETRYABLE_ERROR_CODES -> UploadStatus.Retry()
                in DEFERRED_ERROR_CODES -> UploadStatus.Deferred()
                else -> UploadStatus.Error(error)
            }
        }
    }

    /**
     * Helper function that calls the given [block] with a new metric event, recording an error
     * counter and latency timers. If [block] throws an exception, the error details are added to
     * the event and the exception is rethrown. The event is always recorded.
     *
     * @param metricEvent the [ServiceMetrics] to which we want to log
     * @param operationName the name of the operation that we want to log metrics for
     * @param startTime the time at which the operation started (used for metrics)
     * @param block the service call we are decorating.
     * @return the result of calling [block] if the operation succeeded.
     */
    private inline fun <T> decorateServiceCall(
        metricEvent: ServiceMetrics,
        operationName: String,
        startTime: Long,
        block: MetricEvent.() -> T
    ): T {
        val metricsInstance = metricEvent.metrics
        val event = metricsInstance.createMetricEvent(metricEvent.serviceName, operationName)
        // The outer try makes sure the event is recorded even when the inner finally block itself
        // throws, so each call records exactly one metric event.
        return try {
            var errorCount = 0.0
            var latencyTimerName = "IngestionUploadLatencyMillis.Success"
            try {
                block.invoke(event)
            } catch (e: Exception) {
                latencyTimerName = "IngestionUploadLatencyMillis.Failure"
                errorCount = 1.0
                // Service errors are keyed by HTTP code, e.g. a 503 becomes
                // "UploaderError.IngestionError.503"; any other exception is keyed by its class
                // name, or "Unknown" when it has none.
                val key = when (e) {
                    is IngestionException.ServiceIngestionException -> {
                        event.addString("RequestId", e.requestId)
                        event.addString("HttpStatusCode", e.code.toString())
                        "UploaderError.IngestionError.${e.code}"
                    }

                    else -> {
                        "UploaderError.IngestionError.${e::class.simpleName ?: "Unknown"}"
                    }
                }
                event.addCounter(key, 1.0)
                // Only the class name of the cause is recorded, never its message.
                e.cause?.let { cause ->
                    cause::class.simpleName?.let { event.addString("ErrorReason", it) }
                }
                // Rethrown after tagging the event, so the caller's IngestionException handler
                // still decides the upload status; the inner finally still adds the timers before
                // the event is recorded.
                throw e
            } finally {
                // Clamped at zero so a start time taken from a different clock, or one later than
                // now, never gives a negative latency; e.g. start 5000 and now 4800 records 0, not
                // -200.
                val elapsedTime = (timeSupplier() - startTime).coerceAtLeast(0).toDouble()
                event.addCounter(
                    "UploaderError.IngestionError", errorCount
                )
                event.addTimer(
                    "IngestionUploadLatencyMillis",
                    elapsedTime
                )
                event.addTimer(
                    latencyTimerName,
                    elapsedTime
                )
                logger.info("ConnectivityFitnessData", "Uploading a blob of fitness data took $elapsedTime milliseconds")
            }
        } finally {
            metricsInstance.recordMetric(event, null)
        }
    }

    companion object {
        /**
         * 429 is written as a literal because HttpsURLConnection has no constant for it.
         */
        private val DEFERRED_ERROR_CODES = listOf(
            HttpsURLConnection.HTTP_UNAUTHORIZED,
            HttpsURLConnection.HTTP_FORBIDDEN,
            HttpsURLConnection.HTTP_PROXY_AUTH,
            HttpsURLConnection.HTTP_CLIENT_TIMEOUT,
            429,
            HttpsURLConnection.HTTP_UNAVAILABLE
        )

        /**
         * Internal because it is read outside this class as well; the deferred list is private.
         */
        internal val RETRYABLE_ERROR_CODES = listOf(
            HttpsURLConnection.HTTP_INTERNAL_ERROR,
            HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
        )
    }
}
