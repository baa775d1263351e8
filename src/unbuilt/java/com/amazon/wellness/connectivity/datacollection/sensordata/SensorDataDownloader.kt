/*
 * Pulls sensor data off a connected accessory one block at a time, queues each non-empty block for
 * upload, and reports the result as sync stage events, metrics and pipeline diagnostics. initiate
 * hands every request to the lazily built request handler, whose callback runs executeDownload
 * with the session and an ActiveDownload carrying the trace id and start time. executeDownload
 * reports IN_PROGRESS, checks the connection, reads the serial number and firmware version, then
 * runs loopAndDownload, which calls downloadAndStoreSingleSensorData until a block comes back
 * empty. Each path through executeDownload ends in exactly one report call chosen by the outcome,
 * and an accessory timeout first triggers a connection reset.
 */
package com.amazon.wellness.connectivity.datacollection.sensordata

import androidx.annotation.VisibleForTesting
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.datacollection.CollectedAccessoryData
import com.amazon.wellness.connectivity.datacollection.CollectedDataType
import com.amazon.wellness.connectivity.datacollection.CollectedDataUploader
import com.amazon.wellness.connectivity.datacollection.CollectedMetadata
import com.amazon.wellness.connectivity.datacollection.DataCollectionQueueUnavailableError
import com.amazon.wellness.connectivity.datacollection.DataCollectionStage
import com.amazon.wellness.connectivity.datacollection.sensordata.SensorDataDownloaderMetrics.Counter
import com.amazon.wellness.connectivity.datacollection.sensordata.SensorDataDownloaderMetrics.Latency
import com.amazon.wellness.connectivity.datacollection.sensordata.SensorDataDownloaderMetrics.Operation
import com.amazon.wellness.connectivity.datacollection.sensordata.SensorDataDownloaderMetrics.build
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import com.amazon.wellness.connectivity.providers.DiagnosticsProvider
import com.amazon.wellness.connectivity.providers.FirmwareInformationProvider
import com.amazon.wellness.connectivity.providers.ResetConnectionProvider
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.utility.AccessoryTimeoutException
import com.amazon.wellness.datapipeline.DataPipelineDiagnostics
import com.amazon.wellness.datapipeline.DataPipelineEvent
import com.amazon.wellness.datapipeline.QueueHandler
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.getDefaultDispatcher
import com.amazon.wellness.platform.metrics.BoundServiceMetrics
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import com.amazon.wellness.platform.util.exhaustive
import com.amazonaws.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineDispatcher

/**
 * dataFetchTimeoutMillis bounds each single block request, not the whole sync. wallClockTimeSource
 * supplies the completion times and latencies used in reports. dataUploader and downloadContext
 * are only passed on to the request handler.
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
    private val downloadContext: CoroutineDispatcher = getDefaultDispatcher()
) {

    // Used for the per-block DOWNLOAD_SINGLE and STORE_SINGLE calls, while downloadMetrics below
    // carries one overall event per finished sync.
    private val metrics: ServiceMetrics = ServiceMetrics(metricsFactory, "SensorDataDownloader")
    // Written only by recordOverallSuccessMetrics and recordOverallErrorMetrics, so a NoData sync
    // adds nothing here.
    private val downloadMetrics: BoundServiceMetrics =
        this.metrics.bindMethodName(SensorDataDownloaderMetrics.Method.OVERALL.value)
    private val logger = ScopedLogger(logger, "DataCollection", "SensorDataDownloader")
    // Built on first use, so the handler is created by the first initiate call and then reused by
    // every later one.
    private val deduplicatingHandler by lazy {
        DeduplicatingDownloadRequestHandler(
            downloadContext = downloadContext,
            dataUploader = dataUploader,
            wallClockTimeSource = wallClockTimeSource,
            logger = this.logger
        )
    }

    // The returned string is whatever handleRequest returns. The download itself runs inside the
    // callback, which receives the session and an ActiveDownload from the handler.
    suspend fun initiate(session: AccessorySession): String {
        return deduplicatingHandler.handleRequest(session) { session, downloadRequest ->
            executeDownload(session, downloadRequest)
        }
    }

    @VisibleForTesting
    internal suspend fun executeDownload(
        session: AccessorySession,
        downloadRequest: ActiveDownload
    ) {
        // The trace id and start time from the request tag every log line, stage event, metric and
        // diagnostics event for this sync.
        val traceId = downloadRequest.traceId
        val downloadStartedMillis = downloadRequest.startTimeMillis

        // report current sync state
        reportSyncInProgress(traceId, downloadStartedMillis)

        // invariant: not expecting disconnected accessory or missing device serial number
        if (!session.isConnected) {
            // A disconnected session fails right away with GET_SESSION. No accessory call is made,
            // and no error object is attached.
            logger.error("[$traceId] Accessory session not connected.")
            return reportFailedSync(
                traceId,
                downloadStartedMillis,
                DownloadOutcome.Error(
                    lastOperation = Operation.GET_SESSION
                )
            )
        }
        // The return inside this try expression leaves executeDownload itself. A null provider
        // result and a null serial number both fail with GET_DEVICE_INFO and no error object. A
        // thrown exception fails with the same operation and carries the exception.
        val accessorySerialNumber: String = try {
            val serialNumber = deviceInformationProvider.getDeviceInformation(session)?.serialNumber
            if (serialNumber == null) {
                logger.error("[$traceId] Failed to get DSN for connected accessory.")
                return reportFailedSync(
                    traceId,
                    downloadStartedMillis,
                    DownloadOutcome.Error(
                        lastOperation = Operation.GET_DEVICE_INFO
                    )
                )
            }
            serialNumber
        } catch (e: Exception) {
            logger.error("[$traceId] Error getting DSN for connected accessory", e)
            return reportFailedSync(
                traceId,
                downloadStartedMillis,
                DownloadOutcome.Error(
                    lastOperation = Operation.GET_DEVICE_INFO,
                    error = e
                )
            )
        }

        // query firmware information for metadata
        val accessoryFirmwareVersion: String = try {
            // A firmware lookup failure ends the sync as GET_FIRMWARE_INFO before any block is
            // requested, so no bytes have been stored at that point.
            firmwareInformationProvider.getFirmwareInformation(session).versionName
        } catch (e: Exception) {
            logger.error(
                "[$traceId] Error getting firmware information for connected accessory",
                e
            )
            return reportFailedSync(
                traceId = traceId,
                syncStartMillis = downloadStartedMillis,
                DownloadOutcome.Error(
                    lastOperation = Operation.GET_FIRMWARE_INFO,
                    error = e
                )
            )
        }

        // download sensor data
        val accessoryName: String = session.accessory.name
        logger.debug("[$traceId] Initiating loopAndDownload to fetch all sensor data from $accessoryName")
        // Each of the three early failures above returns before this call, so the timeout reset
        // below can only follow an error raised inside the download loop.
        val downloadOutcome = loopAndDownload(
            session = session,
            traceId = traceId,
            syncStartMillis = downloadStartedMillis,
            accessoryName = accessoryName,
            accessorySerialNumber = accessorySerialNumber,
            firmwareVersion = accessoryFirmwareVersion
        )

        // attempt reset connection if accessory timed out
        (downloadOutcome as? DownloadOutcome.Error)
            ?.let { it.error as? AccessoryTimeoutException }
            ?.let { accessoryTimeoutException ->
                try {
                    logger.error(
                        "[$traceId] Attempting to reset connection with $accessoryName",
                        accessoryTimeoutException
                    )
                    // This runs only when the loop ended in an Error whose cause is an
                    // AccessoryTimeoutException. The error code is only logged, and any exception
                    // from the reset is caught so that the outcome report below still runs.
                    val resetConnectionErrorCode = resetConnectionProvider.resetConnection(session)
                    logger.info("[$traceId] Reset connection received error code $resetConnectionErrorCode")
                } catch (e: Exception) {
                    // do not bubble up the error, just log it
                    logger.error("[$traceId] Unable to reset connection with $accessoryName", e)
                }
            }

        // report sync outcome
        return when (downloadOutcome) {
            is DownloadOutcome.NoData -> {
                reportNoOpSync(traceId, downloadStartedMillis, downloadOutcome)
            }

            is DownloadOutcome.Success -> {
                reportSyncComplete(traceId, downloadStartedMillis, downloadOutcome)
            }

            is DownloadOutcome.Error -> {
                // An error after some data was stored counts as a partial success. For example,
                // two 512-byte blocks were queued and the third request threw, giving
                // bytesTransferred 1024, so the sync is reported as COMPLETE_WITH_ERROR. If the
                // first request throws, bytesTransferred is 0 and the sync is reported as FAILED.
                if (downloadOutcome.bytesTransferred > 0) {
                    reportSyncCompleteWithError(traceId, downloadStartedMillis, downloadOutcome)
                } else {
                    reportFailedSync(traceId, downloadStartedMillis, downloadOutcome)
                }
            }
        }.exhaustive
    }

    /**
     * Downloads all sensor data from the accessory block by block and stores every non-empty
     * block in the upload queue, until the accessory returns an empty block.
     *
     * @param session The AccessorySession to query for diagnostics
     * @param traceId Unique identifier for tracing this sync operation across logs
     * @param syncStartMillis Timestamp when the sync operation started (included in metadata)
     * @param accessoryName Name of the accessory being synced (included in metadata)
     * @param accessorySerialNumber Serial number of the accessory (included in metadata)
     * @param firmwareVersion Firmware version of the accessory (included in metadata)
     * @return DownloadOutcome.Success with total blocks and bytes, NoData if no bytes were received,
     * or Error with partial results if an exception occurs
     *
     * @see CollectedAccessoryData
     * @see CollectedMetadata
     * @see CollectedDataType.SENSOR_DATA
     */
    @VisibleForTesting
    internal suspend fun loopAndDownload(
        session: AccessorySession,
        traceId: String,
        syncStartMillis: Long,
        accessoryName: String,
        accessorySerialNumber: String,
        firmwareVersion: String
    ): DownloadOutcome {
        val operation = Operation.DOWNLOAD_AND_STORE
        var bytesTransferred: Long = 0
        // This is the index written into each block's metadata, and it is raised after every
        // request that returns, including the final empty one. For example, blocks of 100, 200 and
        // 0 bytes leave bytesTransferred at 300 and blocksTransferred at 3.
        var blocksTransferred: Int = 0
        try {
            // The loop has no upper bound on blocks. It stops only when a request returns zero
            // bytes or something throws.
            do {
                logger.debug("[${traceId}] Requesting block $blocksTransferred of sensor data from $accessoryName")
                // Fresh metadata is built for each block, so the block index stored with the
                // queued data matches the order of the requests.
                val metadata = CollectedMetadata(
                    traceId,
                    blocksTransferred,
                    syncStartMillis,
                    accessoryName,
                    accessorySerialNumber,
                    firmwareVersion
                )
                // This returns 0 for an empty block, which both ends the loop and leaves the
                // running total unchanged.
                val bytes = downloadAndStoreSingleSensorData(session, metadata)
                bytesTransferred += bytes
                logger.debug(
                    "[$traceId] Received block $blocksTransferred of sensor data from $accessoryName " +
                            "containing $bytes bytes of data, for a total of $bytesTransferred bytes."
                )
                blocksTransferred++
            } while (bytes > 0)
        } catch (e: Exception) {
            // An exception thrown while handling a block skips the increment, so blocksTransferred
            // counts only the blocks finished before the failure. For example, a failure on the
            // third request reports 2 blocks and the bytes of the first two, with
            // DOWNLOAD_AND_STORE as the last operation.
            logger.error("[$traceId] Unexpected error in ${operation.value} when processing chunk $blocksTransferred, aborting the loop", e)
            return DownloadOutcome.Error(bytesTransferred, blocksTransferred, operation, e)
        }
        // report outcome
        logger.info("[$traceId] Successfully retrieved $blocksTransferred blocks of sensor data from accessory across $bytesTransferred bytes of data")
        // Success needs at least one byte. If the very first block is empty, the loop runs once
        // with 0 bytes and ends in NoData.
        return if (bytesTransferred > 0) DownloadOutcome.Success(
            bytesTransferred,
            blocksTransferred
        ) else DownloadOutcome.NoData(operation)
    }

    @VisibleForTesting
    internal suspend fun downloadAndStoreSingleSensorData(
        session: AccessorySession,
        metadata: CollectedMetadata
    ): Long {
        // An empty block is neither encoded nor queued. Returning 0 here is the signal that ends
        // loopAndDownload.
        val bytes = downloadSingleRawSensorData(session, metadata)
        if (bytes.isEmpty()) {
            return bytes.size.toLong()
        }

        // encode raw bytes
        val base64EncodedData = Base64.encode(bytes).toString(StandardCharsets.UTF_8)

        // sha256sum raw bytes
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.reset()
        // The checksum covers the raw bytes, not the Base64 text. The 32-byte SHA-256 digest
        // becomes a 44-character Base64 string.
        val computedSha256 = messageDigest.digest(bytes)
        val base64EncodedChecksum = Base64.encode(computedSha256).toString(StandardCharsets.UTF_8)

        // insert into upload queue
        val outputData = CollectedAccessoryData(
            CollectedDataType.SENSOR_DATA,
            metadata,
            base64EncodedData,
            base64EncodedChecksum
        )
        // The queue lookup happens inside the metrics call on every block, so a missing queue
        // shows up as a DataCollectionQueueUnavailableError on the STORE_SINGLE attempt.
        metrics.invokeWithMetrics(SensorDataDownloaderMetrics.Method.STORE_SINGLE.value) {
            addString("TraceId", metadata.traceId)
            getStorageQueueOrThrow().enqueue(listOf(outputData))
        }
        // The byte count is returned only after the enqueue call returns, so the running total
        // covers blocks that reached the queue.
        return bytes.size.toLong()
    }

    @VisibleForTesting
    internal suspend fun downloadSingleRawSensorData(
        session: AccessorySession,
        metadata: CollectedMetadata
    ): ByteArray {
        // Each call asks the accessory for one SENSOR_DATA diagnostics payload under
        // dataFetchTimeoutMillis. The result of the lambda is the raw block returned to the
        // caller.
        val rawSensorData = metrics.invokeWithMetrics(SensorDataDownloaderMetrics.Method.DOWNLOAD_SINGLE.value)  {
            addString("TraceId", metadata.traceId)
            diagnosticsProvider.getDiagnostics(
                session = session,
                diagnosticsType = DiagnosticsOuterClass.DiagnosticsType.SENSOR_DATA,
                timeoutMs = dataFetchTimeoutMillis
            )
        }
        return rawSensorData
    }

    @VisibleForTesting
    internal suspend fun getStorageQueueOrThrow(): QueueHandler<CollectedAccessoryData> {
        // The queue is looked up again on each call rather than kept. A null from the container
        // becomes an exception, and loopAndDownload turns that exception into an Error outcome.
        return sensorDataQueueContainer.getQueue() ?: throw DataCollectionQueueUnavailableError()
    }

    @VisibleForTesting
    internal suspend fun reportSyncInProgress(traceId: String, syncStartMillis: Long) {
        // Sent before any check in executeDownload, with the start time as both timestamps. This
        // is the only stage event here that passes a sixth argument, 0L.
        syncEventOrchestrator.reportEvent(
            traceId,
            DataCollectionStage.DOWNLOAD_FROM_ACCESSORY,
            StageState.IN_PROGRESS,
            syncStartMillis,
            syncStartMillis,
            0L
        )
    }

    @VisibleForTesting
    internal suspend fun reportNoOpSync(
        traceId: String,
        syncStartMillis: Long,
        outcome: DownloadOutcome.NoData
    ) {
        // sync completed
        val currentTimeMillis: Long = wallClockTimeSource()
        // A NoData sync writes a diagnostics event and a NO_DATA stage event, but records no
        // overall metrics. It also leaves the UPLOAD_TO_CLOUD stage alone.
        reportDiagnostics(
            traceId = traceId,
            syncStartMillis = syncStartMillis,
            currentTimeMillis = currentTimeMillis,
            stageState = StageState.NO_DATA,
            outcome = outcome
        )
        syncEventOrchestrator.reportEvent(
            traceId,
            DataCollectionStage.DOWNLOAD_FROM_ACCESSORY,
            StageState.NO_DATA,
            currentTimeMillis,
            syncStartMillis
        )
    }

    @VisibleForTesting
    internal suspend fun reportFailedSync(
        traceId: String,
        syncStartMillis: Long,
        outcome: DownloadOutcome.Error
    ) {
        val currentTimeMillis: Long = wallClockTimeSource()
        // Latency is the current time minus the start time of the sync. The same timestamp also
        // feeds the diagnostics event and the FAILED stage event, so all three agree.
        recordOverallErrorMetrics(traceId, currentTimeMillis - syncStartMillis, outcome)
        reportDiagnostics(
            traceId = traceId,
            syncStartMillis = syncStartMillis,
            currentTimeMillis = currentTimeMillis,
            stageState = StageState.FAILED,
            outcome = outcome
        )
        // A failed sync marks only the download stage. The upload stage is not set to NOT_STARTED,
        // unlike the complete paths.
        syncEventOrchestrator.reportEvent(
            traceId,
            DataCollectionStage.DOWNLOAD_FROM_ACCESSORY,
            StageState.FAILED,
            currentTimeMillis,
            syncStartMillis
        )
    }

    @VisibleForTesting
    internal suspend fun reportSyncComplete(
        traceId: String,
        syncStartMillis: Long,
        outcome: DownloadOutcome.Success
    ) {
        // sync completed
        val currentTimeMillis: Long = wallClockTimeSource()
        // Success metrics are recorded before the diagnostics and the stage events, using the same
        // current time as both.
        recordOverallSuccessMetrics(traceId, currentTimeMillis - syncStartMillis, outcome)
        reportDiagnostics(
            traceId = traceId,
            syncStartMillis = syncStartMillis,
            currentTimeMillis = currentTimeMillis,
            stageState = StageState.COMPLETE,
            outcome = outcome
        )
        // This calls the four-argument overload, which is shared with the partial-success path.
        reportSyncComplete(
            traceId = traceId,
            syncStartMillis = syncStartMillis,
            completionMillis = currentTimeMillis,
            state = StageState.COMPLETE
        )
    }

    @VisibleForTesting
    internal suspend fun reportSyncCompleteWithError(
        traceId: String,
        syncStartMillis: Long,
        outcome: DownloadOutcome.Error
    ) {
        val currentTimeMillis: Long = wallClockTimeSource()
        // A partial success is counted as an error in the overall metrics, even though its stage
        // state is COMPLETE_WITH_ERROR.
        recordOverallErrorMetrics(traceId, currentTimeMillis - syncStartMillis, outcome)
        reportDiagnostics(
            traceId = traceId,
            syncStartMillis = syncStartMillis,
            currentTimeMillis = currentTimeMillis,
            stageState = StageState.COMPLETE_WITH_ERROR,
            outcome = outcome
        )
        reportSyncComplete(
            traceId = traceId,
            syncStartMillis = syncStartMillis,
            completionMillis = currentTimeMillis,
            state = StageState.COMPLETE_WITH_ERROR
        )
    }

    @VisibleForTesting
    internal suspend fun reportSyncComplete(
        traceId: String,
        syncStartMillis: Long,
        completionMillis: Long,
        state: StageState
    ) {
        // The download stage is closed with the given state, and then the upload stage is set to
        // NOT_STARTED with the same timestamps. Only the two complete paths call this.
        syncEventOrchestrator.reportEvent(
            traceId,
            DataCollectionStage.DOWNLOAD_FROM_ACCESSORY,
            state,
            completionMillis,
            syncStartMillis
        )
        syncEventOrchestrator.reportEvent(
            traceId,
            DataCollectionStage.UPLOAD_TO_CLOUD,
            StageState.NOT_STARTED,
            completionMillis,
            syncStartMillis
        )
    }

    private fun reportDiagnostics(
        traceId: String,
        syncStartMillis: Long,
        currentTimeMillis: Long,
        stageState: StageState,
        outcome: DownloadOutcome
    ) {
        // Success and NoData events carry only the trace id message. Error outcomes add the
        // user-facing retry text, followed either by the error details or by the UNAVAILABLE
        // marker.
        val inputEvent = DataPipelineEvent(
            timestampMs = currentTimeMillis,
            type = "DataCollectionSync",
            multimetricStorage = mapOf(
                Counter.BLOCKS_TRANSFERRED.value to outcome.blocksTransferred,
                Counter.BYTES_TRANSFERRED.value to outcome.bytesTransferred.toInt(),
            ),
            multidimensionalMessageStorage = mutableListOf("TraceId: $traceId")
                .also { list ->
                    (outcome as? DownloadOutcome.Error)?.error?.let { error ->
                        list.add("Error syncing your sensor data from the band. Please triple-press the button on your band to try again")
                        // simpleName is null for anonymous and local classes, and the UNAVAILABLE
                        // value is used in that case.
                        list.add("${Counter.ERROR}: ${error::class.simpleName ?: Counter.UNAVAILABLE.value}")
                        list.add("ErrorDetails: \n${error}")
                        // Each stack frame goes on its own line, prefixed with a tab and "at".
                        list.add(error.stackTrace.joinToString("\n", transform = { "\tat $it" }))
                    } ?: (outcome as? DownloadOutcome.Error)?.let {
                        list.add("Error syncing your sensor data from the band. Please triple-press the button on your band to try again")
                        list.add("${Counter.ERROR}: ${Counter.UNAVAILABLE.value}")
                    }
                },
            result = diagnosticsResultFor(stageState),
            executionTimeMs = currentTimeMillis - syncStartMillis
        )
        // One event is logged per finished sync, including the early failures in executeDownload.
        pipelineDiagnostics.logEvent(eventHandler = listOf(inputEvent))
    }

    private fun diagnosticsResultFor(state: StageState): String {
        // COMPLETE maps to "Success" and COMPLETE_WITH_ERROR maps to "PartialSuccess". FAILED and
        // NO_DATA fall through to their own stateName.
        return when (state) {
            StageState.COMPLETE -> "Success"
            StageState.COMPLETE_WITH_ERROR -> "PartialSuccess"
            else -> state.stateName
        }
    }

    private fun recordOverallSuccessMetrics(
        traceId: String,
        latencyMillis: Long,
        outcome: DownloadOutcome.Success
    ) {
        // Every success adds a SUCCESS_RATE of 1 and an error count of 0 for its last operation,
        // alongside latency and transfer totals.
        downloadMetrics.recordMetricEvent {
            addString("TraceId", traceId)

            // observability
            addCounter(Counter.SUCCESS_RATE.value, 1.0)

            // success metrics
            addCounter(
                build(Counter.ERROR.value, outcome.lastOperation.value),
                0.0
            )
            addTimer(Latency.OVERALL.value, latencyMillis.toDouble())
            addTimer(Latency.SUCCESS.value, latencyMillis.toDouble())
            // This is bytes per second, computed from milliseconds, with latency floored at 1 ms
            // so that it never divides by zero. For example, 3000 bytes over 1500 ms gives 2000.0,
            // and 3000 bytes at 0 ms latency gives 3,000,000.
            addCounter(
                build(Counter.SUCCESS.value, Counter.THROUGHPUT.value),
                (outcome.bytesTransferred.toDouble() * 1000) / latencyMillis.coerceAtLeast(1)
            )
            addCounter(
                build(Counter.SUCCESS.value, Counter.BLOCKS_TRANSFERRED.value),
                outcome.blocksTransferred.toDouble()
            )
            addCounter(
                build(Counter.SUCCESS.value, Counter.BYTES_TRANSFERRED.value),
                outcome.bytesTransferred.toDouble()
            )
        }
    }

    private fun recordOverallErrorMetrics(traceId: String, latencyMillis: Long, outcome: DownloadOutcome.Error) {
        downloadMetrics.recordMetricEvent {
            addString("TraceId", traceId)

            // error
            val simpleName = outcome.error?.let { it::class.simpleName } ?: Counter.UNAVAILABLE.value
            val operationValue = outcome.lastOperation.value
            addCounter(Counter.SUCCESS_RATE.value, 0.0)
            // Two error counters are added: one per operation, and one per operation and exception
            // class, so failures can be grouped at either level.
            addCounter(build(Counter.ERROR.value, operationValue), 1.0)
            addCounter(build(Counter.ERROR.value, operationValue, simpleName), 1.0)
            addTimer(Latency.OVERALL.value, latencyMillis.toDouble())
            addTimer(Latency.ERROR.value, latencyMillis.toDouble())
            // For early failures these transfer counters carry whatever defaults
            // DownloadOutcome.Error supplies. For loop failures they carry the partial totals from
            // loopAndDownload.
            addCounter(
                build(Counter.ERROR.value, Counter.BLOCKS_TRANSFERRED.value),
                outcome.blocksTransferred.toDouble()
            )
            addCounter(
                build(Counter.ERROR.value, Counter.BYTES_TRANSFERRED.value),
                outcome.bytesTransferred.toDouble()
            )
        }
    }

}
