/*
 * Pulls sensor data from a connected accessory one block at a time, stores each block as Base64
 * with a Base64 SHA-256 checksum on a user-bound queue, and reports how the sync went. initiate
 * hands executeDownload to a DeduplicatingDownloadRequestHandler, so a request made while a
 * download is running only gets back that download's trace id, and uploads stay paused until the
 * download ends. executeDownload marks the download stage in progress, reads device and firmware
 * information, runs loopAndDownload, resets the connection after a timeout, and then sends the
 * DownloadOutcome down exactly one of four report paths. Each report path reads the clock once and
 * uses that reading for everything it records, so durations and event times agree.
 */
package com.amazon.wellness.connectivity.telemetry.datacollection.sensordata

import java.util.concurrent.TimeUnit
import androidx.annotation.VisibleForTesting
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import com.amazon.wellness.connectivity.providers.DiagnosticsProvider
import com.amazon.wellness.connectivity.providers.FirmwareInformationProvider
import com.amazon.wellness.connectivity.providers.ResetConnectionProvider
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.telemetry.TelemetryType
import com.amazon.wellness.connectivity.telemetry.datacollection.CollectedAccessoryData
import com.amazon.wellness.connectivity.telemetry.datacollection.CollectedDataUploader
import com.amazon.wellness.connectivity.telemetry.datacollection.CollectedMetadata
import com.amazon.wellness.connectivity.telemetry.datacollection.DataCollectionQueueUnavailableError
import com.amazon.wellness.connectivity.telemetry.datacollection.DataCollectionStage
import com.amazon.wellness.connectivity.utility.AccessoryTimeoutException
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.datapipeline.DataPipelineDiagnostics
import com.amazon.wellness.datapipeline.DataPipelineEvent
import com.amazon.wellness.datapipeline.QueueHandler
import com.amazon.wellness.platform.metrics.BoundServiceMetrics
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import com.amazon.wellness.platform.util.exhaustive
import com.amazonaws.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

private const val DIAGNOSTICS_EVENT_TYPE = "DataCollectionSync"
private const val USER_ERROR_MSG =
    "Error syncing your sensor data from the band. Please triple-press the " +
        "button on your band to try again"
/**
 * 15 seconds, which is 15000 ms, is the default for dataFetchTimeoutMillis and applies to each
 * block request on its own, not to the whole sync.
 */
internal val DEFAULT_ACCESSORY_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(15)

/**
 * One instance keeps one deduplication state, so only downloads started through the same instance
 * are merged into one another.
 */
class SensorDataDownloader(
    private val diagnosticsProvider: DiagnosticsProvider,
    private val sensorDataQueueContainer: UserBoundQueueContainer<CollectedAccessoryData>,
    private val syncEventOrchestrator: SyncEventOrchestrator<DataCollectionStage>,
    private val deviceInformationProvider: DeviceInformationProvider,
    private val firmwareInformationProvider: FirmwareInformationProvider,
    private val resetConnectionProvider: ResetConnectionProvider,
    dataUploader: CollectedDataUploader,
    private val pipelineDiagnostics: DataPipelineDiagnostics,
    metricsFactory: Metrics,
    logger: Logger,
    private val dataFetchTimeoutMillis: Long = DEFAULT_ACCESSORY_TIMEOUT_MILLIS,
    private val wallClockTimeSource: () -> Long = { System.currentTimeMillis() },
    private val downloadContext: CoroutineDispatcher = Dispatchers.Default,
) {

    // Records the per-block DOWNLOAD_SINGLE and STORE_SINGLE method events through recordMethod,
    // which also captures their outcome and timing.
    private val metrics =
        ServiceMetrics(
            metrics = metricsFactory,
            serviceName = "SensorDataDownloader",
        )

    // Bound to the OVERALL method name and used only for the single summary event that a finished
    // sync records through recordExplicit.
    private val downloadMetrics: BoundServiceMetrics =
        metrics.bindMethodName(SensorDataDownloaderMetrics.Method.OVERALL.value)

    // The DataCollection and SensorDataDownloader scopes are added to every log line, and the
    // handler below reuses this scoped logger.
    private val logger = ScopedLogger(logger, "DataCollection", "SensorDataDownloader")
    // The handler is built on first use with Kotlin's default synchronized lazy, so concurrent
    // first calls still share one handler and therefore one record of the active download.
    private val deduplicatingHandler: DeduplicatingDownloadRequestHandler by lazy {
        DeduplicatingDownloadRequestHandler(
            downloadContext = downloadContext,
            dataUploader = dataUploader,
            wallClockTimeSource = wallClockTimeSource,
            logger = this.logger,
        )
    }

    // Returns a trace id without waiting for the data: the handler launches executeDownload on
    // downloadContext and returns at once, or returns the running download's id if one is already
    // active.
    suspend fun initiate(session: AccessorySession): String =
        deduplicatingHandler.handleRequest(session) { session, download ->
            executeDownload(
                session = session,
                downloadRequest = download,
            )
        }

    // Every exit path, including the early returns, reports exactly one terminal state after the
    // IN_PROGRESS event reported at the start.
    @Suppress("LongMethod")
    @VisibleForTesting
    internal suspend fun executeDownload(
        session: AccessorySession,
        downloadRequest: ActiveDownload,
    ) {
        // The trace id and start time come from the handler, so the id that initiate returned
        // matches every event and log line of this sync.
        val traceId = downloadRequest.traceId
        val syncStartMillis = downloadRequest.startTimeMillis
        // Reported before any accessory call, with the event time equal to the start time and zero
        // idle time, so the stage shows as running even if the next step fails.
        reportSyncInProgress(traceId = traceId, syncStartMillis = syncStartMillis)

        // A disconnected session ends the sync as a GET_SESSION error with no bytes, which means
        // the failed-sync path.
        if (!session.isConnected) {
            logger.error("[$traceId] Accessory session not connected.")
            return reportFailedSync(
                traceId = traceId,
                syncStartMillis = syncStartMillis,
                outcome = DownloadOutcome.Error(lastOperation = SensorDataDownloaderMetrics.Operation.GET_SESSION),
            )
        }

        // A null result and a thrown exception both fail the sync as GET_DEVICE_INFO; only the
        // exception case carries an error object into the metrics and diagnostics.
        val accessoryDeviceDsnDetails =
            try {
                // The return inside run leaves executeDownload itself, because run is inline, so
                // no download is attempted.
                deviceInformationProvider.getDeviceInformation(session) ?: run {
                    logger.error("[$traceId] Failed to get DSN for connected accessory.")
                    return reportFailedSync(
                        traceId = traceId,
                        syncStartMillis = syncStartMillis,
                        outcome =
                            DownloadOutcome.Error(
                                lastOperation = SensorDataDownloaderMetrics.Operation.GET_DEVICE_INFO,
                            ),
                    )
                }
            } catch (e: Exception) {
                logger.error("[$traceId] Error getting device info for connected accessory", e)
                return reportFailedSync(
                    traceId = traceId,
                    syncStartMillis = syncStartMillis,
                    outcome =
                        DownloadOutcome.Error(
                            lastOperation = SensorDataDownloaderMetrics.Operation.GET_DEVICE_INFO,
                            error = e,
                        ),
                )
            }
        // Serial number and device type are copied into the metadata of every stored block.
        val accessorySerialNumber = accessoryDeviceDsnDetails.serialNumber
        val accessoryDeviceType = accessoryDeviceDsnDetails.deviceType

        // Only the firmware version name is kept; a failure here is reported as GET_FIRMWARE_INFO
        // before any block is requested.
        val accessoryFirmwareVersion =
            try {
                firmwareInformationProvider.getFirmwareInformation(session).versionName
            } catch (e: Exception) {
                logger.error("[$traceId] Error getting firmware information for connected accessory", e)
                return reportFailedSync(
                    traceId = traceId,
                    syncStartMillis = syncStartMillis,
                    outcome =
                        DownloadOutcome.Error(
                            lastOperation = SensorDataDownloaderMetrics.Operation.GET_FIRMWARE_INFO,
                            error = e,
                        ),
                )
            }

        // The accessory name goes into the log lines and the metadata of every stored block.
        val accessoryName = session.accessory.name

        logger.debug("[$traceId] Initiating loopAndDownload to fetch all sensor data from $accessoryName")
        val outcome =
            this.loopAndDownload(
                session = session,
                traceId = traceId,
                syncStartMillis = syncStartMillis,
                accessoryName = accessoryName,
                accessoryDeviceType = accessoryDeviceType,
                accessorySerialNumber = accessorySerialNumber,
                firmwareVersion = accessoryFirmwareVersion,
            )

        // A non-error outcome, or an error with no exception, leaves error null, so isTimeout is
        // false and no reset happens.
        val errorOutcome = (outcome as? DownloadOutcome.Error)
        val error = errorOutcome?.error
        val isTimeout = error is AccessoryTimeoutException
        // A reset is tried only when the accessory timed out, and it happens before the outcome is
        // reported.
        if (isTimeout) {
            // A failing reset is logged and swallowed, so the outcome below is still reported.
            try {
                logger.error("[$traceId] Attempting to reset connection with $accessoryName", error)
                val responseCode = resetConnectionProvider.resetConnection(session)
                logger.info("[$traceId] Reset connection received error code $responseCode")
            } catch (resetError: Exception) {
                logger.error("[$traceId] Unable to reset connection with $accessoryName", resetError)
            }
        }

        // Example: two blocks of 512 bytes followed by a timeout give Error with 1024 bytes, so
        // the partial-success path is taken; a timeout on the first block gives 0 bytes and a
        // plain failure.
        when (outcome) {
            is DownloadOutcome.NoData -> reportNoOpSync(traceId = traceId, syncStartMillis = syncStartMillis, outcome)
            is DownloadOutcome.Success ->
                reportSyncComplete(
                    traceId = traceId,
                    syncStartMillis = syncStartMillis,
                    outcome,
                )

            is DownloadOutcome.Error ->
                if (outcome.bytesTransferred > 0) {
                    // Blocks already enqueued before the error are kept, so this reports the stage
                    // as complete with error and also marks the upload stage as not started.
                    reportSyncCompleteWithError(traceId = traceId, syncStartMillis = syncStartMillis, outcome)
                } else {
                    // Nothing was stored, so only the download stage is marked as failed and the
                    // upload stage is left as it is.
                    reportFailedSync(traceId = traceId, syncStartMillis = syncStartMillis, outcome)
                }
        }.exhaustive
    }

    /**
     * Downloads sensor data from the accessory until the accessory indicates that there is no more left to
     * download by returning zero bytes.
     *
     * @param session The accessory session
     * @param traceId The sync trace ID
     * @param accessoryName The accessory being downloaded from
     * @param accessoryDeviceType Accessory Device Type
     * @param accessorySerialNumber Accessory Serial Number
     * @param firmwareVersion Firmware Version
     * @return The [DownloadOutcome] which occurred as a result
     */
    @VisibleForTesting
    internal suspend fun loopAndDownload(
        session: AccessorySession,
        traceId: String,
        syncStartMillis: Long,
        accessoryName: String,
        accessoryDeviceType: String,
        accessorySerialNumber: String,
        firmwareVersion: String,
    ): DownloadOutcome {
        // Every block request is counted under DOWNLOAD_AND_STORE, so any error from the loop,
        // whether from the accessory or the queue, is tied to that operation.
        val operation = SensorDataDownloaderMetrics.Operation.DOWNLOAD_AND_STORE
        // The block count includes the final empty request, because it is increased before the
        // zero check. Example: replies of 100, 200 and 0 bytes give 3 blocks and 300 bytes.
        var chunksDownloaded = 0
        var totalDownloaded = 0L

        // The try/catch turns any failure into an error outcome so the sync diagnostics are reported correctly
        val syncDownloadException =
            try {
                // The loop has no upper bound on blocks; it ends only on a zero-byte reply or an
                // exception.
                while (true) {
                    // The chunksDownloaded value logged here is also the ordinal given to this
                    // block's metadata.
                    logger.debug("[$traceId] Requesting block $chunksDownloaded of sensor data from $accessoryName")
                    // Every block shares the trace id and start time, and the ordinal tells blocks
                    // apart. Example: the third request has ordinal 2.
                    val collectedMetadata = CollectedMetadata(
                        traceId = traceId,
                        ordinal = chunksDownloaded,
                        collectionStartMillis = syncStartMillis,
                        accessoryName = accessoryName,
                        accessoryDeviceType = accessoryDeviceType,
                        accessorySerialNumber = accessorySerialNumber,
                        accessoryFirmwareVersion = firmwareVersion,
                    )

                    // If this call throws, neither the byte total nor the block count is increased
                    // for that block.
                    val bytesStored =
                        downloadAndStoreSingleSensorData(
                            session = session,
                            metadata = collectedMetadata,
                        )
                    // Only bytes from blocks that were actually enqueued are added here.
                    totalDownloaded += bytesStored
                    logger.debug("[$traceId] Received block $chunksDownloaded of sensor data from $accessoryName containing $bytesStored bytes of data, for a total of $totalDownloaded bytes.")
                    // Increased before the break, so the empty reply that ends the loop is counted
                    // as a block.
                    chunksDownloaded++
                    if (bytesStored <= 0) {
                        // A reply of zero bytes means the accessory has nothing more to send.
                        break
                    }
                }
                // The try expression yields null when the loop finished normally and the exception
                // otherwise.
                null // No errors occurred
            } catch (e: Exception) {
                // chunksDownloaded here is the number of blocks that fully finished, which is also
                // the ordinal of the block that failed.
                logger.error("[$traceId] Unexpected error in ${operation.value} when processing chunk $chunksDownloaded, aborting the loop", e)
                e
            }

        // The success line is logged for NoData as well, because it only checks that no exception
        // occurred.
        if (syncDownloadException == null) {
            logger.info("[$traceId] Successfully retrieved $chunksDownloaded blocks of sensor data from accessory across $totalDownloaded bytes of data")
        }
        // The exception check comes first, so an error after stored bytes is still an Error
        // outcome, which carries the partial byte total.
        return when {
            (syncDownloadException != null) -> {
                // Example: a 100-byte block stored and then an exception on the next request gives
                // Error with 100 bytes and 1 block.
                DownloadOutcome.Error(
                    bytesTransferred = totalDownloaded,
                    blocksTransferred = chunksDownloaded,
                    lastOperation = operation,
                    error = syncDownloadException,
                )
            }

            // Any positive total without an exception counts as success.
            totalDownloaded > 0 -> {
                DownloadOutcome.Success(
                    bytesTransferred = totalDownloaded,
                    blocksTransferred = chunksDownloaded,
                )
            }

            else -> {
                // Zero bytes and no exception means the first reply was already empty, and NoData
                // then reports a fixed 1 block and 0 bytes.
                DownloadOutcome.NoData(
                    lastOperation = operation,
                )
            }
        }
    }

    // Returns the raw byte count of the block it stored, or 0 when there was nothing to store.
    @VisibleForTesting
    internal suspend fun downloadAndStoreSingleSensorData(session: AccessorySession, metadata: CollectedMetadata): Long {
        // The accessory request is made and timed under DOWNLOAD_SINGLE before anything is
        // encoded.
        val rawSensorData =
            downloadSingleRawSensorData(
                session = session,
                metadata = metadata,
            )
        // An empty (or absent) reply is returned as 0 without enqueuing anything, and that is what
        // ends the download loop.
        if (rawSensorData == null || rawSensorData.isEmpty()) return 0

        // The payload is stored as Base64 text, so 300 raw bytes take 400 characters.
        val base64EncodedSensorData = String(Base64.encode(rawSensorData), StandardCharsets.UTF_8)
        // MessageDigest.getInstance gives a new digest on each call, so no digest state is shared
        // between blocks.
        val digest = MessageDigest.getInstance("SHA-256")
        digest.reset()
        // The checksum is taken over the raw bytes, not over the Base64 text.
        val sha256Bytes = digest.digest(rawSensorData)
        // A 32-byte SHA-256 value always encodes to 44 Base64 characters.
        val base64EncodedSha256Bytes = String(Base64.encode(sha256Bytes), StandardCharsets.UTF_8)

        // Each block becomes its own queue item of type SENSOR_DATA with its own metadata.
        val collectedAccessoryData =
            CollectedAccessoryData(
                type = TelemetryType.SENSOR_DATA,
                metadata = metadata,
                rawBase64Data = base64EncodedSensorData,
                sha256Checksum = base64EncodedSha256Bytes,
            )
        // The queue lookup and enqueue are timed under STORE_SINGLE, and an absent queue throws
        // DataCollectionQueueUnavailableError from inside this block.
        metrics.recordMethod(
            SensorDataDownloaderMetrics.Method.STORE_SINGLE.value,
        ) {
            // The trace id lets the per-block metric events be matched with one sync.
            addString("TraceId", metadata.traceId)
            // The queue is looked up again for every block instead of once per sync.
            val storageHandler = getStorageQueueOrThrow()
            storageHandler.enqueue(listOf(collectedAccessoryData))
        }
        // The raw length is returned, not the Base64 length; this is the value that
        // loopAndDownload adds to its total.
        return rawSensorData.size.toLong()
    }

    // Makes one SENSOR_DATA diagnostics request with the configured timeout; a null or empty reply
    // is what ends the download loop upstream.
    @VisibleForTesting
    internal suspend fun downloadSingleRawSensorData(
        session: AccessorySession,
        metadata: CollectedMetadata,
    ): ByteArray? =
        metrics.recordMethod(
            SensorDataDownloaderMetrics.Method.DOWNLOAD_SINGLE.value,
        ) {
            // Tags the DOWNLOAD_SINGLE event with the trace id, as STORE_SINGLE does.
            addString("TraceId", metadata.traceId)
            diagnosticsProvider.getDiagnostics(
                session = session,
                type = DiagnosticsOuterClass.DiagnosticsType.SENSOR_DATA,
                timeoutMillis = dataFetchTimeoutMillis,
            )
        }

    // Throwing instead of returning null makes a missing queue end the loop as an error.
    @VisibleForTesting
    internal suspend fun getStorageQueueOrThrow(): QueueHandler<CollectedAccessoryData> =
        sensorDataQueueContainer.getQueue() ?: throw DataCollectionQueueUnavailableError()

    // Event time and start time are the same value, since this is reported at the moment the sync
    // starts.
    @VisibleForTesting
    internal suspend fun reportSyncInProgress(traceId: String, syncStartMillis: Long) {
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = DataCollectionStage.DOWNLOAD_FROM_ACCESSORY,
            updatedState = StageState.IN_PROGRESS,
            eventTimeMillis = syncStartMillis,
            syncStartMillis = syncStartMillis,
            idleTimeMillis = 0,
        )
    }

    // Records no OVERALL metrics, unlike the other terminal paths, so syncs with no data do not
    // count toward success or error rates.
    @VisibleForTesting
    internal suspend fun reportNoOpSync(
        traceId: String,
        syncStartMillis: Long,
        outcome: DownloadOutcome.NoData,
    ) {
        // One clock reading serves both the diagnostics event and the stage event, so the two
        // agree.
        val currentTimeEpoch = wallClockTimeSource()
        reportDiagnostics(
            traceId = traceId,
            syncStartMillis = syncStartMillis,
            syncCompleteMillis = currentTimeEpoch,
            endState = StageState.NO_DATA,
            outcome = outcome,
        )
        // Only the download stage is updated; the upload stage gets no event because nothing was
        // stored.
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = DataCollectionStage.DOWNLOAD_FROM_ACCESSORY,
            updatedState = StageState.NO_DATA,
            eventTimeMillis = currentTimeEpoch,
            syncStartMillis = syncStartMillis,
        )
    }

    // Used both for early exits before any download and for errors with zero bytes transferred.
    @VisibleForTesting
    internal suspend fun reportFailedSync(
        traceId: String,
        syncStartMillis: Long,
        outcome: DownloadOutcome.Error,
    ) {
        val currentTimeEpoch = wallClockTimeSource()
        // Example: a start of 1000 and a clock reading of 4500 give a latency of 3500 ms.
        val durationEpochMillis = (currentTimeEpoch - syncStartMillis)
        recordOverallErrorMetrics(
            traceId = traceId,
            latencyMillis = durationEpochMillis,
            outcome = outcome,
        )
        reportDiagnostics(
            traceId = traceId,
            syncStartMillis = syncStartMillis,
            syncCompleteMillis = currentTimeEpoch,
            endState = StageState.FAILED,
            outcome = outcome,
        )
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = DataCollectionStage.DOWNLOAD_FROM_ACCESSORY,
            updatedState = StageState.FAILED,
            eventTimeMillis = currentTimeEpoch,
            syncStartMillis = syncStartMillis,
        )
    }

    // Used only when loopAndDownload returned Success, which means a positive byte total and no
    // exception.
    @VisibleForTesting
    internal suspend fun reportSyncComplete(
        traceId: String,
        syncStartMillis: Long,
        outcome: DownloadOutcome.Success,
    ) {
        // One reading is shared by the metrics, the diagnostics and both stage events.
        val currentTimeEpoch = wallClockTimeSource()
        recordOverallSuccessMetrics(
            traceId = traceId,
            latencyMillis = currentTimeEpoch - syncStartMillis,
            outcome = outcome,
        )
        reportDiagnostics(
            traceId = traceId,
            syncStartMillis = syncStartMillis,
            syncCompleteMillis = currentTimeEpoch,
            endState = StageState.COMPLETE,
            outcome = outcome,
        )
        // This calls the overload that takes completeMillis and updatedState, not this method
        // again.
        reportSyncComplete(
            traceId = traceId,
            syncStartMillis = syncStartMillis,
            completeMillis = currentTimeEpoch,
            updatedState = StageState.COMPLETE,
        )
    }

    // Used for an Error with bytes already stored: error metrics are recorded, but the stage
    // events read as complete with error.
    @VisibleForTesting
    internal suspend fun reportSyncCompleteWithError(
        traceId: String,
        syncStartMillis: Long,
        outcome: DownloadOutcome.Error,
    ) {
        val currentTimeEpoch = wallClockTimeSource()
        // Same latency formula as the success path, so both paths can be compared in the OVERALL
        // timers.
        val durationMillis = currentTimeEpoch - syncStartMillis
        recordOverallErrorMetrics(
            traceId = traceId,
            latencyMillis = durationMillis,
            outcome = outcome,
        )
        reportDiagnostics(
            traceId = traceId,
            syncStartMillis = syncStartMillis,
            syncCompleteMillis = currentTimeEpoch,
            endState = StageState.COMPLETE_WITH_ERROR,
            outcome = outcome,
        )
        // The upload stage is still marked as not started, because the blocks that were stored can
        // be uploaded.
        reportSyncComplete(
            traceId = traceId,
            syncStartMillis = syncStartMillis,
            completeMillis = currentTimeEpoch,
            updatedState = StageState.COMPLETE_WITH_ERROR,
        )
    }

    // Shared by the success and partial-success paths; the failed and no-data paths do not use it.
    @VisibleForTesting
    internal suspend fun reportSyncComplete(
        traceId: String,
        syncStartMillis: Long,
        completeMillis: Long,
        updatedState: StageState,
    ) {
        // Marks the download stage as finished and the upload stage as not yet started
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = DataCollectionStage.DOWNLOAD_FROM_ACCESSORY,
            updatedState = updatedState,
            eventTimeMillis = completeMillis,
            syncStartMillis = syncStartMillis,
        )
        // Uses the same event time as the download-stage event that precedes it.
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = DataCollectionStage.UPLOAD_TO_CLOUD,
            updatedState = StageState.NOT_STARTED,
            eventTimeMillis = completeMillis,
            syncStartMillis = syncStartMillis,
        )
    }

    // Sends one DataCollectionSync diagnostics event for a finished sync, with block and byte
    // counters, messages and a result string.
    private fun reportDiagnostics(
        traceId: String,
        syncStartMillis: Long,
        syncCompleteMillis: Long,
        endState: StageState,
        outcome: DownloadOutcome,
    ) {
        // Long.toInt keeps only the low 32 bits, so a byte total above Int.MAX_VALUE would wrap in
        // this counter, while the metric events keep it as a double.
        val counters =
            mapOf<String, Int>(
                SensorDataDownloaderMetrics.Counter.BLOCKS_TRANSFERRED.value to outcome.blocksTransferred,
                SensorDataDownloaderMetrics.Counter.BYTES_TRANSFERRED.value to outcome.bytesTransferred.toInt(),
            )

        // The trace id is always the first message, and successful or no-data outcomes add nothing
        // more.
        val messages =
            ArrayList<String>().apply {
                add("TraceId: $traceId")
                // The subject is the Error's exception, and it is null both for non-error outcomes
                // and for errors that carry no exception.
                when (val error = (outcome as? DownloadOutcome.Error)?.error) {
                    null -> {
                        // An error without an exception adds the user message and the UNAVAILABLE
                        // marker in place of an error class name.
                        if (outcome is DownloadOutcome.Error) {
                            add("Error syncing your sensor data from the band. Please triple-press the button on your band to try again")
                            add("${SensorDataDownloaderMetrics.Counter.ERROR}: ${SensorDataDownloaderMetrics.Counter.UNAVAILABLE.value}")
                        }
                    }

                    else -> {
                        // An error with an exception also gets its class name, its string form and
                        // its stack trace.
                        add("Error syncing your sensor data from the band. Please triple-press the button on your band to try again")
                        // simpleName is null for anonymous classes, and in that case the
                        // UNAVAILABLE value is used.
                        add("${SensorDataDownloaderMetrics.Counter.ERROR}: ${error::class.simpleName ?: SensorDataDownloaderMetrics.Counter.UNAVAILABLE.value}")
                        add("ErrorDetails: \n$error")
                        // Each frame is written as "    at Class.method(File:line)", one per line,
                        // the way the JVM prints stack traces.
                        add(
                            error.stackTrace.joinToString(separator = "\n") { frame ->
                                val be = Character.valueOf('$').toString()
                                // Frames whose class name matches one of the two listed names are
                                // shown as a literal dollar sign followed by the short name.
                                // Example: "    at
                                // $SensorDataDownloader.loopAndDownload(SensorDataDownloader.kt:42)".
                                val resultString =
                                    when (frame.className) {
                                        "com.amazon.wellness.connectivity.telemetry.datacollection.sensordata.SensorDataDownloader" -> {
                                            "${be}SensorDataDownloader.${frame.methodName}"
                                        }

                                        "com.amazon.wellness.connectivity.telemetry.datacollection.sensordata.SensorDataDownloader.Companion" -> {
                                            "${be}SensorDataDownloader.Companion.${frame.methodName}"
                                        }

                                        else -> {
                                            "${frame.className}.${frame.methodName}"
                                        }
                                    }
                                "    at $resultString(${frame.fileName}:${frame.lineNumber})"
                            },
                        )
                    }
                }
            }

        // The event time is the completion time, and the duration is completion minus start.
        // Example: 4500 minus 1000 gives 3500 ms.
        val downloadEvent =
            DataPipelineEvent(
                epochTime = syncCompleteMillis,
                eventType = "DataCollectionSync",
                metadata = counters,
                messages = messages,
                result = diagnosticsResultFor(endState),
                durationMs = syncCompleteMillis - syncStartMillis,
            )
        // Each call logs a list of exactly one event.
        pipelineDiagnostics.logEvent(listOf(downloadEvent))
    }

    // Only the two completed states get their own labels; FAILED, NO_DATA and any other state use
    // the state's own name.
    private fun diagnosticsResultFor(state: StageState): String =
        when (state) {
            StageState.COMPLETE -> "Success"
            StageState.COMPLETE_WITH_ERROR -> "PartialSuccess"
            else -> state.stateName
        }

    /**
     * Runs [block] with the metric event of [methodName], which records the outcome and the time
     * taken besides what the block adds.
     */
    private inline fun <T> ServiceMetrics.recordMethod(methodName: String, block: MetricEvent.() -> T): T =
        decorate(methodName) { it.block() }

    /**
     * Records one metric event with only what [event] adds to it.
     */
    private inline fun BoundServiceMetrics.recordExplicit(event: MetricEvent.() -> Unit) =
        event { it.event() }

    // Records SUCCESS_RATE 1 and the operation's error counter as 0, so success and error events
    // can be averaged over the same counters.
    private fun recordOverallSuccessMetrics(
        traceId: String,
        latencyMillis: Long,
        outcome: DownloadOutcome.Success,
    ) {
        // Throughput is bytes per second, and latency is raised to at least 1 ms so it is never
        // zero. Example: 30000 bytes in 1500 ms gives 20000.0, and at 0 ms the result is bytes
        // times 1000.
        downloadMetrics.recordExplicit(
            event = {
                addString("TraceId", traceId)
                addCounter(SensorDataDownloaderMetrics.Counter.SUCCESS_RATE.value, 1.0)
                addCounter(
                    SensorDataDownloaderMetrics.build(
                        SensorDataDownloaderMetrics.Counter.ERROR.value,
                        outcome.lastOperation.value,
                    ),
                    0.0,
                )
                addTimer(SensorDataDownloaderMetrics.Latency.OVERALL.value, latencyMillis.toDouble())
                addTimer(SensorDataDownloaderMetrics.Latency.SUCCESS.value, latencyMillis.toDouble())

                val throughputPerSecond = (1000.0 * outcome.bytesTransferred) / (latencyMillis.coerceAtLeast(1))
                addCounter(
                    SensorDataDownloaderMetrics.build(
                        SensorDataDownloaderMetrics.Counter.SUCCESS.value,
                        SensorDataDownloaderMetrics.Counter.THROUGHPUT.value,
                    ),
                    throughputPerSecond,
                )
                addCounter(
                    SensorDataDownloaderMetrics.build(
                        SensorDataDownloaderMetrics.Counter.SUCCESS.value,
                        SensorDataDownloaderMetrics.Counter.BLOCKS_TRANSFERRED.value,
                    ),
                    outcome.blocksTransferred.toDouble(),
                )
                addCounter(
                    SensorDataDownloaderMetrics.build(
                        SensorDataDownloaderMetrics.Counter.SUCCESS.value,
                        SensorDataDownloaderMetrics.Counter.BYTES_TRANSFERRED.value,
                    ),
                    outcome.bytesTransferred.toDouble(),
                )
            },
        )
    }

    // Records SUCCESS_RATE 0 and counts the error twice: once per operation and once per operation
    // together with the error class name.
    private fun recordOverallErrorMetrics(
        traceId: String,
        latencyMillis: Long,
        outcome: DownloadOutcome.Error,
    ) {
        // Example: an AccessoryTimeoutException in DOWNLOAD_AND_STORE sets both the operation
        // counter and the operation-plus-AccessoryTimeoutException counter to 1; an error with no
        // exception uses the UNAVAILABLE value as its name.
        downloadMetrics.recordExplicit(event = {
            addString("TraceId", traceId)
            val errorName = outcome.error?.let { it::class.simpleName } ?: SensorDataDownloaderMetrics.Counter.UNAVAILABLE.value
            val operationName = outcome.lastOperation.value
            addCounter(SensorDataDownloaderMetrics.Counter.SUCCESS_RATE.value, 0.0)
            addCounter(SensorDataDownloaderMetrics.build(SensorDataDownloaderMetrics.Counter.ERROR.value, operationName), 1.0)
            addCounter(
                SensorDataDownloaderMetrics.build(
                    SensorDataDownloaderMetrics.Counter.ERROR.value,
                    operationName,
                    errorName,
                ),
                1.0,
            )
            addTimer(SensorDataDownloaderMetrics.Latency.OVERALL.value, latencyMillis.toDouble())
            addTimer(SensorDataDownloaderMetrics.Latency.ERROR.value, latencyMillis.toDouble())
            addCounter(
                SensorDataDownloaderMetrics.build(
                    SensorDataDownloaderMetrics.Counter.ERROR.value,
                    SensorDataDownloaderMetrics.Counter.BLOCKS_TRANSFERRED.value,
                ),
                outcome.blocksTransferred.toDouble(),
            )
            addCounter(
                SensorDataDownloaderMetrics.build(
                    SensorDataDownloaderMetrics.Counter.ERROR.value,
                    SensorDataDownloaderMetrics.Counter.BYTES_TRANSFERRED.value,
                ),
                outcome.bytesTransferred.toDouble(),
            )
        })
    }
}
