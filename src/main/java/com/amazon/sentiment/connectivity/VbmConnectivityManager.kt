package com.amazon.sentiment.connectivity

import android.app.Application

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.CategorySpecificData
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession
import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.sentiment.exceptions.AccessoryException
import com.amazon.sentiment.exceptions.AccessoryTimeoutException
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.metrics.VbmSyncEventOrchestrator
import com.amazon.sentiment.metrics.VbmSyncStage
import com.amazon.sentiment.retrospective.AccessoryMetrics
import com.amazon.sentiment.scheduling.AutoDutyCycleScheduleConfig
import com.amazon.sentiment.scheduling.ScheduleProducer
import com.amazon.wellness.connectivity.bulkdata.ConnectivityBulkDataApiError
import com.amazon.wellness.connectivity.bulkdata.ConnectivityBulkDataCapabilityApi
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.CompletableDeferred
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.CoroutineScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.asCoroutineDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.async
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.withTimeout
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.suspendCancellableCoroutine
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import com.google.common.collect.ImmutableMap

import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope as KCoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

/**
 * The manager that handles the connectivity of the app with a connected accessory.
 */
object VbmConnectivityManager : KCoroutineScope {

    private const val TAG = "VbmConnectivityManager"

    internal lateinit var application: Application

    private lateinit var scheduleProducer: ScheduleProducer

    internal lateinit var syncEventOrchestrator: SyncEventOrchestrator<VbmSyncStage>

    private val SCHEDULES_SYNC_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(20)

    val accessoryCallbackMap = mutableMapOf<String, ConnectivityBulkDataCapabilityApi>()

    /**
     * Gets the set of connected accessories.
     */
    val accessories: Set<String>
        get() = accessoryCallbackMap.keys

    private val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    var isCurrentlyEnrolling = false
        private set

    private var schedulesSyncState: SchedulesSyncState = SchedulesSyncState.Ready

    fun forApplication(application: Application) {
        this.application = application
        scheduleProducer = ScheduleProducer(application.applicationContext)
        syncEventOrchestrator =
            VbmSyncEventOrchestrator.getSharedOrchestrator(application.applicationContext)
    }

    fun setEnrollmentState(value: Boolean) {
        isCurrentlyEnrolling = value
    }

    /**
     * Sends the given ADC schedules to the accessory. The calling function will be suspended
     * until the operation either succeeds, fails or times out, and the result is returned.
     *
     * @param schedules The list of user specified ADC schedules to send to the accessory.
     * @return The result of the operation.
     */
    suspend fun sendAdcSchedules(schedules: List<AutoDutyCycleScheduleConfig>): SchedulesSyncResult {
        // The state is read into a local so the smart cast to InProgress holds for the check
        // below.
        val adcSchedulesState = schedulesSyncState
        // Return early if we have an operation in-progress
        if (adcSchedulesState is SchedulesSyncState.InProgress) {
            val failureResult =
                SchedulesSyncResult.Failure(SchedulesSyncResult.FailureReason.OPERATION_IN_PROGRESS)
            Logger.d(
                TAG,
                "Failed to send ADC schedules to the accessory, failure reason: ${failureResult.reason.reasonName}"
            )
            Metrics.recordError(
                MetricMethod.ADC,
                MetricErrorName.ADC_SCHEDULES_SYNC,
                failureResult.reason.reasonName
            )
            return failureResult
        }

        // The schedules go to the first registered accessory. When none is registered, the call
        // fails without changing the sync state.
        val accessoryId = accessories.firstOrNull()
        if (accessoryId == null) {
            val failureResult =
                SchedulesSyncResult.Failure(SchedulesSyncResult.FailureReason.ACCESSORY_NOT_CONNECTED)
            Logger.d(
                TAG,
                "Failed to send ADC schedules to accessory, failure reason: ${failureResult.reason.reasonName}"
            )
            Metrics.recordError(
                MetricMethod.ADC,
                MetricErrorName.ADC_SCHEDULES_SYNC,
                failureResult.reason.reasonName
            )
            return failureResult
        }

        try {
            Metrics.startTimer(MetricMethod.ADC, MetricTimerName.ADC_SCHEDULES_SYNC)
            val response = CompletableDeferred<SchedulesSyncResult>()
            // The state holds the response and the schedules before the accessory is notified. The
            // accessory's manifest request, handled in sendOutgoingDutyCycleManifests, then sends
            // these schedules and not the stored ones.
            schedulesSyncState = SchedulesSyncState.InProgress(response, schedules)
            notifyBulkDataAvailable(
                accessoryId,
                3,
                AdcSchedulesNoOp,
                AdcSchedulesNotificationFailureCallback(response),
            )
            // The wait is bounded at 20 seconds. A timeout becomes an OPERATION_TIMED_OUT failure
            // instead of propagating, so it is logged and recorded like other failures.
            val schedulesSyncResult = try {
                withTimeout(SCHEDULES_SYNC_TIMEOUT_MS) {
                    awaitSchedulesResult(response)
                }
            } catch (e: TimeoutCancellationException) {
                SchedulesSyncResult.Failure(SchedulesSyncResult.FailureReason.OPERATION_TIMED_OUT)
            }

            when (schedulesSyncResult) {
                is SchedulesSyncResult.Success -> {
                    Logger.d(TAG, "Successfully sent ADC schedules to accessory")
                    Metrics.recordSuccess(MetricMethod.ADC, MetricFailureName.ADC_SCHEDULES_SYNC)
                }
                is SchedulesSyncResult.Failure -> {
                    val reason = schedulesSyncResult.reason.reasonName
                    Logger.d(
                        TAG,
                        "Failed to send ADC schedules to accessory, failure reason: $reason"
                    )
                    Metrics.recordFailure(MetricMethod.ADC, MetricFailureName.ADC_SCHEDULES_SYNC)
                    Metrics.recordError(
                        MetricMethod.ADC,
                        MetricErrorName.ADC_SCHEDULES_SYNC,
                        reason
                    )
                }
            }
            return schedulesSyncResult
        } finally {
            Metrics.stopTimer(MetricMethod.ADC, MetricTimerName.ADC_SCHEDULES_SYNC)
            schedulesSyncState = SchedulesSyncState.Ready
        }
    }

    /**
     * Converts each ADC schedule into an AutoDutyCycleManifest and returns
     * each ADC Schedule as a serialized byte array.
     */
    private fun convertSchedulesToBytes(schedules: List<AutoDutyCycleScheduleConfig>): List<ByteArray> {
        val manifestBytes = mutableListOf<ByteArray>()
        for (schedule in schedules) {
            Logger.d(
                TAG,
                "Retrieved ADC schedule: $schedule"
            )
            val adcManifest =
                schedule.toAutoDutyCycleManifest()
            val byteArray = adcManifest.toByteArray()
            manifestBytes.add(byteArray)
        }
        return manifestBytes
    }

    /**
     * Sends all of the outgoing auto duty cycle manifests to the connected accessory. If there is
     * no outgoing data, this automatically notifies the accessory that there is no data available.
     *
     * @param accessoryId id of the accessory to send the manifests to
     * @param callback representing the request from the accessory to send the manifests.
     */
    suspend fun sendOutgoingDutyCycleManifests(
        accessoryId: String,
        callback: BulkDataOrchestrator.OnRequestManifestCallback
    ) {
        // Schedules passed to a running sendAdcSchedules call take priority. Otherwise the
        // producer's stored schedules are sent.
        val adcSchedulesState = schedulesSyncState
        val schedulesToSync =
            if (adcSchedulesState is SchedulesSyncState.InProgress) {
                adcSchedulesState.schedulesToSync
            } else {
                scheduleProducer.getAutoDutyCycleSchedules()
            }

        val manifestBytes = convertSchedulesToBytes(schedulesToSync)

        // With nothing to send, the accessory gets NOT_FOUND, and the success response is never
        // sent.
        if (manifestBytes.isNullOrEmpty()) {
            Metrics.recordCounter(
                MetricMethod.ACCESSORY_SYNC,
                MetricCounterName.OUTGOING_AUTO_DUTY_MANIFEST_EMPTY
            )
            Logger.d(
                TAG,
                "No duty cycle manifests available - sending NOT_FOUND response to accessory"
            )
            AccessoryMetrics.recordEventForAccessory(
                MetricCounterName.OUTGOING_AUTO_DUTY_MANIFEST_EMPTY.metricName
            )
            callback.sendErrorResponse(ErrorCode.NOT_FOUND)
            return
        }

        try {
            // The capability is looked up before the request is acknowledged, so a lookup failure
            // is answered with an error response instead.
            val capability = getCapability(accessoryId, MetricMethod.ACCESSORY_SYNC)
            callback.sendSuccessResponse()

            val immutableMap = ImmutableMap.builder<DataIdentifier, CategorySpecificData>()

            // Each manifest gets a random 8-byte identifier as its map key. ImmutableMap.builder
            // rejects duplicate keys when built with an IllegalArgumentException, which the
            // handler below catches.
            manifestBytes.forEach {
                val random = Random
                val randomBytes = random.nextBytes(8)
                val dataIdentifier = DataIdentifier(randomBytes)
                val categorySpecificData = CategorySpecificData(it)

                immutableMap.put(dataIdentifier, categorySpecificData)
            }

            // Category 3 is the same category announced by sendAdcSchedules through
            // notifyBulkDataAvailable.
            capability.sendOutgoingManifest(
                accessoryId,
                3,
                immutableMap.build(),
                OutgoingDutyCycleManifestCallback(adcSchedulesState)
            )
        } catch (e: IllegalArgumentException) {
            Metrics.recordFailure(
                MetricMethod.ACCESSORY_SYNC,
                MetricFailureName.SEND_MANIFEST_TO_ACCESSORY
            )
            Logger.e(
                TAG,
                "Sending manifest of category 3 to accessory threw an exception",
                e
            )
            AccessoryMetrics.recordFailureEventForAccessory(
                MetricFailureName.SEND_MANIFEST_TO_ACCESSORY.metricName
            )
        } catch (e: ConnectivityBulkDataApiError.AccessoryNotRegistered) {
            Logger.e(
                TAG,
                "Sending manifest to accessory: $accessoryId, but accessory not registered",
                e
            )
            Metrics.recordErrorRate(
                MetricMethod.ACCESSORY_SYNC,
                MetricErrorName.SEND_MANIFEST_UNREGISTERED_ACCESSORY_ID,
                1.0
            )
            AccessoryMetrics.recordFailureEventForAccessory(
                MetricFailureName.SEND_MANIFEST_UNREGISTERED_ACCESSORY_ID.metricName
            )
        } catch (e: AccessoryException) {
            Logger.e(
                TAG,
                "Obtaining a reference to the bulk data capability for accessory: $accessoryId threw an exception",
                e
            )
            Metrics.recordError(
                MetricMethod.ACCESSORY_SYNC,
                MetricErrorName.BULK_DATA_CAPABILITY
            )
            callback.sendErrorResponse(ErrorCode.NOT_FOUND)
            (adcSchedulesState as? SchedulesSyncState.InProgress)?.response?.complete(
                SchedulesSyncResult.Failure(SchedulesSyncResult.FailureReason.ACCESSORY_NOT_CONNECTED)
            )
        }
    }

    /**
     * Transfers an audio segment, waiting at most [timeout] milliseconds for the request.
     * Returns [VbmDeviceErrorCode.BUSY] if the request timed out.
     */
    suspend fun getAudioSegment(
        accessoryId: String,
        identifier: String,
        onChunkReceived: suspend (
            buffer: ByteArray,
            index: Int,
            numberOfChunksInSegment: Int
        ) -> Boolean,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit,
        startingChunk: Int,
        metricMethod: MetricMethod,
        timeout: Int,
    ): VbmDeviceErrorCode {
        // A timeout here only limits the time spent waiting for the request. It is reported as
        // BUSY, not as an error to onError.
        return try {
            withTimeout(timeout) {
                awaitAudioSegment(
                    onError,
                    onComplete,
                    metricMethod,
                    accessoryId,
                    identifier,
                    onChunkReceived,
                    startingChunk
                )
            }
        } catch (e: TimeoutCancellationException) {
            Metrics.recordErrorRate(
                metricMethod,
                MetricErrorName.AUDIO_SEGMENT_TRANSFER_REQUEST_TIMEOUT,
                1.0
            )
            VbmDeviceErrorCode.BUSY
        }
    }

    /**
     * Transfers data from the accessory to this app for the given [identifier] (using the specified
     * [accessoryId]) and passes it to the callback [onChunkReceived]. Once the transfer is complete,
     * [onComplete] is called. While the transfer is ongoing, [onChunkReceived] is called for each
     * data block received from the accessory. If there are any errors during the transfer, [onError] is
     * called. If the caller wants to read from the middle of the audio file, [startingChunk] can be
     * set accordingly (default is 0 which is the start of file). Metrics are recorded under the
     * MetricMethod of the segment's metrics entry, or ACCESSORY_SYNC if there is none.
     */
    suspend fun getAudioSegment(
        accessoryId: String,
        identifier: String,
        onChunkReceived: suspend (
            buffer: ByteArray,
            index: Int,
            numberOfChunksInSegment: Int
        ) -> Boolean,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit,
        startingChunk: Int = 0,
        reportSyncEvent: Boolean = true
    ) {
        Logger.i(
            TAG,
            "Getting audio segment [segmentId: $identifier] from accessory [accessoryId: $accessoryId"
        )
        // The segment's metrics entry, when there is one, decides which MetricMethod every metric
        // of this transfer is recorded under.
        val segmentMapEntry = AccessoryMetrics.getSegmentEntry(identifier)

        // Actual Metric method to be used for all metrics
        val metricMethod = segmentMapEntry?.method ?: MetricMethod.ACCESSORY_SYNC

        segmentMapEntry?.startTimer(MetricTimerName.DATA_REQUEST_TO_FIRST_DATA_RECEIVED)

        val startDataRequestTime = System.currentTimeMillis()
        // This queue is shared between the session callbacks that add ChunkInfo and the reader
        // that polls them. It is a concurrent queue because the two sides may run on different
        // threads.
        val chunksQueue = ConcurrentLinkedQueue<ChunkInfo>()
        try {
            val capability = getCapability(accessoryId, metricMethod)
            val dataIdentifier =
                DataIdentifier(convertIdentifierToByteArray(identifier))

            val incomingSessionStartCallback = AudioBlockCallback(
                chunksQueue,
                segmentMapEntry,
                metricMethod,
                accessoryId,
                onError
            )
            val incomingSessionChunkCallback = AudioSessionStartCallback(
                segmentMapEntry,
                reportSyncEvent,
                identifier,
                startDataRequestTime,
                startingChunk,
                chunksQueue,
                onChunkReceived,
                onError,
                onComplete,
                metricMethod,
                accessoryId
            )

            val incomingSessionEndCallback = AudioSessionCompleteCallback(
                reportSyncEvent,
                onComplete,
                metricMethod,
                accessoryId,
                onError,
                identifier,
                startDataRequestTime
            )

            val incomingSessionAbortCallback = AudioSegmentSessionAbortCallback(
                reportSyncEvent,
                identifier,
                startDataRequestTime,
                onError,
                metricMethod,
                accessoryId
            )
            // The session starts at startingChunk, so the chunks before it are not transferred
            // again.
            capability.startIncomingBulkDataSession(
                accessoryId,
                dataIdentifier,
                1,
                startingChunk,
                incomingSessionStartCallback,
                incomingSessionChunkCallback,
                incomingSessionEndCallback,
                incomingSessionAbortCallback
            )
        } catch (e: IllegalArgumentException) {
            Logger.e(
                TAG,
                "Starting a new audio transfer session for accessory: $accessoryId threw an exception",
                e
            )
            Metrics.recordErrorRate(
                metricMethod,
                MetricErrorName.TRANSFER_SESSION_START,
                1.0
            )
            Metrics.recordError(
                metricMethod,
                MetricErrorName.TRANSFER_SESSION_START,
                "IllegalArgument"
            )
            onError(e)
        } catch (e: AccessoryException) {
            Logger.e(
                TAG,
                "Obtaining a reference to the bulk data capability for accessory: $accessoryId threw an exception",
                e
            )
            Metrics.recordError(
                metricMethod,
                MetricErrorName.BULK_DATA_CAPABILITY
            )
            onError(e)
        } catch (e: ConnectivityBulkDataApiError.AccessoryNotRegistered) {
            Logger.e(
                TAG,
                "Starting a new audio transfer for accessory: $accessoryId, but accessory not registered",
                e
            )
            Metrics.recordErrorRate(
                metricMethod,
                MetricErrorName.TRANSFER_SESSION_START_UNREGISTERED_ACCESSORY_ID,
                1.0
            )
            onError(e)
        }
    }

    internal suspend fun startReadingSegmentData(
        bulkDataSession: BulkDataSession,
        startingChunkIndex: Int,
        numberOfChunksInSegment: Int,
        chunksQueue: ConcurrentLinkedQueue<ChunkInfo>,
        onChunkReceived: suspend (
            buffer: ByteArray,
            index: Int,
            numberOfChunksInSegment: Int
        ) -> Boolean,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit,
        metricEntry: AccessoryMetrics.SegmentEntry?,
        metricMethod: MetricMethod
    ) {
        var isTimerRunning = false
        val bulkDataTimeoutHandler =
            BulkDataTimeoutHandler(20000, bulkDataSession, metricMethod)

        var currentBlockIndex = -1
        var currentBlockSize = 0
        var bytesLeftInBlock = currentBlockSize
        var currentBlock = ByteArray(currentBlockSize)

        val processedBlocks = mutableSetOf<Int>()
        // This is the number of distinct block indexes the loop must deliver. With 10 chunks in
        // the segment and startingChunkIndex 4, it waits for 6 blocks. Blocks are counted in a
        // set, so a repeated index does not count twice.
        val numOfBlocksLeft = numberOfChunksInSegment - startingChunkIndex

        // TODO: can we block on the sink here instead of using the if preventing us from
        //  waiting?
        while (numOfBlocksLeft > processedBlocks.size && !bulkDataSession.isComplete && !bulkDataSession.isAborted) {
            // A new block is taken from the queue only once the current one is fully read. A block
            // may arrive over several short reads from the source, and the loop keeps reading the
            // same block until bytesLeftInBlock reaches zero.
            if (bytesLeftInBlock == 0) {
                val chunkInfo = chunksQueue.poll()

                if (chunkInfo == null) {
                    // We have no more chunks queued up to process so we wait (if needed).
                    if (!isTimerRunning) {
                        bulkDataTimeoutHandler.start()
                        isTimerRunning = true
                    }

                    // After the 20000 ms given to the handler with no new block, the session is
                    // aborted, the caller gets an AccessoryTimeoutException, and the loop exits.
                    if (bulkDataTimeoutHandler.hasExpired()) {
                        bulkDataTimeoutHandler.explode(numOfBlocksLeft)
                        Metrics.recordError(
                            metricMethod,
                            MetricErrorName.READ_SEGMENT_DATA
                        )
                        onError(
                            AccessoryTimeoutException("Timed out when expecting new blocks to be received.")
                        )
                        bulkDataSession.abort()
                        break
                    }
                    // Keep polling the queue until a new chunk arrives or the timeout expires.
                    continue
                }
                // A block arrived, so the wait is reset. The next gap is then measured from zero.
                if (isTimerRunning) {
                    bulkDataTimeoutHandler.stopAndReset()
                }

                currentBlockIndex = chunkInfo.blockIndex
                currentBlockSize = chunkInfo.blockSize
                bytesLeftInBlock = currentBlockSize
                currentBlock = ByteArray(currentBlockSize)
            }

            try {
                // Reading resumes where the last partial read stopped. For example, with a
                // 512-byte block after 200 bytes have arrived, this reads into offset 312? No: the
                // offset is 512 - 312 = 200 and the length is 312, so later bytes are appended and
                // never overwrite earlier ones.
                val bufferStart = currentBlockSize - bytesLeftInBlock
                val bufferLength = bytesLeftInBlock
                val bytesRead = bulkDataSession.source.read(
                    currentBlock,
                    bufferStart,
                    bufferLength
                )

                bytesLeftInBlock -= bytesRead
                if (bytesRead == -1) {
                    Logger.e(
                        TAG,
                        "Encountered an error when reading data from the session for: " +
                            "${bulkDataSession.dataIdentifier}"
                    )
                    throw IOException(
                        "Encountered an error when reading data from the session for: " +
                            "${bulkDataSession.dataIdentifier}"
                    )
                }

                // A block is counted as processed and handed to the caller only when all of its
                // bytes are present. The caller never sees a partial block.
                if (bytesLeftInBlock == 0) {
                    metricEntry?.addCounter(MetricCounterName.BLOCK_DATA_READ)
                    processedBlocks.add(currentBlockIndex)
                    // A false return from the caller aborts the session and returns without the
                    // premature-end metrics below.
                    if (!onChunkReceived(currentBlock, currentBlockIndex, numberOfChunksInSegment)) {
                        // The caller returned false so we stop attempting to process the stream.
                        bulkDataSession.abort()
                        return
                    }
                    // Clearing the flag lets the next empty poll start a fresh wait.
                    isTimerRunning = false
                }
            } catch (e: IOException) {
                Logger.e(
                    TAG,
                    "Encountered an error when reading data from session with identifier " +
                        "${bulkDataSession.sessionIdentifier}"
                )
                Metrics.recordError(
                    metricMethod,
                    MetricErrorName.READ_SEGMENT_DATA
                )
                // A read failure is reported to the caller once, and the session is aborted, so no
                // further chunks are processed.
                onError(e)
                bulkDataSession.abort()
                return
            }
        }

        // This runs only when the loop ended early. The metric recorded tells whether the session
        // aborted, completed, or ended for some other reason before all blocks were read.
        if (numOfBlocksLeft > processedBlocks.size) {
            if (bulkDataSession.isAborted) {
                Logger.e(
                    TAG,
                    "Bulk data session was aborted before all chunks were read."
                )
                Metrics.recordError(
                    metricMethod,
                    MetricErrorName.SESSION_ABORTED_PREMATURELY
                )
            } else if (bulkDataSession.isComplete) {
                Logger.e(
                    TAG,
                    "Bulk data session was completed before all chunks were read."
                )
                Metrics.recordError(
                    metricMethod,
                    MetricErrorName.SESSION_COMPLETED_PREMATURELY
                )
            } else {
                Logger.e(
                    TAG,
                    "Bulk data session terminated unexpectedly before all chunks were read."
                )
                Metrics.recordError(
                    metricMethod,
                    MetricErrorName.SESSION_TERMINATED_PREMATURELY
                )
            }
        }
    }

    /**
     * Requests the audio headers from the accessory, waiting at most [timeout] milliseconds for
     * the request. If it times out, [timeoutMetric] is recorded and [VbmDeviceErrorCode.BUSY]
     * is returned.
     */
    suspend fun getAudioHeaders(
        accessoryId: String,
        onSuccess: (
            header: String,
            contents: AudioManifestEntryContents,
            headerIdentifier: String,
            numberOfChunksInSegment: Int,
            dataLengthInBytes: Int
        ) -> Unit,
        onFailure: (Throwable) -> Unit,
        onComplete: () -> Unit,
        metricMethod: MetricMethod,
        timeoutMetric: MetricErrorName,
        timeout: Int
    ): VbmDeviceErrorCode {
        return try {
            withTimeout(timeout) {
                AudioHeadersTimeout(
                    onComplete,
                    metricMethod,
                    timeoutMetric,
                    onFailure,
                    accessoryId,
                    onSuccess
                ).run(this)
            }
        } catch (e: TimeoutCancellationException) {
            Metrics.recordErrorRate(
                metricMethod,
                timeoutMetric,
                1.0
            )
            VbmDeviceErrorCode.BUSY
        }
    }

    /**
     * Gets a list of manifest entries from the accessory corresponding to audio headers and passes
     * the header identifier and manifest entry contents of each header to [onSuccess]. Once all
     * headers have been gathered, [onComplete] is called. Manifest entries refer to the contents
     * of audio file headers, which contain metadata that encompasses audio files. If there are any
     * errors during the process, [onFailure] is called. All metrics are recorded under [metricMethod].
     */
    suspend fun getAudioHeaders(
        accessoryId: String,
        onSuccess: (
            header: String,
            contents: AudioManifestEntryContents,
            headerIdentifier: String,
            numberOfChunksInSegment: Int,
            dataLengthInBytes: Int
        ) -> Unit,
        onFailure: (Throwable) -> Unit,
        onComplete: () -> Unit,
        metricMethod: MetricMethod
    ) {
        // These values are shared with the manifest callback, which updates them.
        val headersReceived = mutableSetOf<String>()
        val completeCalled = Ref.BooleanRef()
        val recordDuration = Ref.BooleanRef()
        Logger.i(TAG, "Getting manifest entries from $accessoryId")
        // The manifest timer is started only for enrollment, on the enrollment metrics entry.
        if (metricMethod == MetricMethod.ACCESSORY_ENROLL) {
            val enrollmentEntry = AccessoryMetrics.getEnrollmentEntry()
            enrollmentEntry?.startTimer(MetricTimerName.MANIFEST_REQUEST_TO_FIRST_RECEIVED)
        }
        try {
            val capability = getCapability(accessoryId, metricMethod)

            val manifestEntryCallback = AudioHeadersManifestCallback(
                headersReceived,
                recordDuration,
                metricMethod,
                accessoryId,
                completeCalled,
                onSuccess,
                onFailure,
                onComplete
            )

            capability.getIncomingManifest(
                accessoryId,
                1,
                callback = manifestEntryCallback
            )
        } catch (e: ConnectivityBulkDataApiError.AccessoryNotRegistered) {
            Logger.e(
                TAG,
                "Get Manifest for accessory: $accessoryId, but accessory not registered",
                e
            )
            metricMethod?.let {
                Metrics.recordErrorRate(
                    it,
                    MetricErrorName.GET_MANIFEST_UNREGISTERED_ACCESSORY_ID,
                    1.0
                )
            }
            onFailure(e)
        } catch (e: IllegalArgumentException) {
            Logger.e(TAG, "Get Manifest for accessory: $accessoryId threw an exception", e)
            metricMethod?.let {
                Metrics.recordError(it, MetricErrorName.GET_MANIFEST)
            }
            onFailure(e)
        }
    }

    /**
     * Notifies the accessory that outgoing bulk data of the given [category] is available.
     * [onSuccess] or [onFailure] is called with the outcome.
     */
    fun notifyBulkDataAvailable(
        accessoryId: String,
        category: Int,
        onSuccess: () -> Unit,
        onFailure: (Throwable) -> Unit,
    ) {
        Metrics.recordCounter(
            MetricMethod.ACCESSORY_SYNC,
            MetricCounterName.NOTIFY_OUTGOING_BULK_DATA_AVAIL
        )
        // The notification runs asynchronously, so this returns before the accessory answers. The
        // outcome arrives only through the callbacks.
        GlobalScope.async {
            com.amazon.sentiment.connectivity.notifyBulkDataAvailable(
                accessoryId,
                category,
                onSuccess,
                onFailure,
            )
        }
    }

    /**
     * Clear header identifiers from the accessory. The same incoming audio file transfer
     * is used to clear the headers: each of the [identifiers] is requested through
     * [getAudioSegment] without reporting sync events.
     *
     * @param accessoryId accessory ID linked to the headers being deleted
     * @param identifiers unique ID's correspond to headers on the accessory
     * @param onHeaderDeletionSuccess this callback is fired if the header is deleted successfully
     * @param onHeaderDeletionFailure this callback is fired if the header deletion failed for any
     * reason. It should relay the header ID that failed and the exception surfaced
     */
    suspend fun clearHeadersFromAccessory(
        accessoryId: String,
        identifiers: Set<String>,
        onHeaderDeletionSuccess: (headerId: String) -> Unit,
        onHeaderDeletionFailure: (headerId: String, e: Throwable) -> Unit
    ) {
        // Headers are cleared one at a time in set order. Each clear is a segment request with
        // sync events turned off, and results are reported per header through the callbacks.
        identifiers.forEach { headerId ->
            Logger.d(
                TAG,
                "Sending BulkData request to clear header from accessory [headerId=$headerId]"
            )
            getAudioSegment(
                accessoryId,
                headerId,
                ClearHeadersFromAccessoryCheck()::invoke,
                ClearHeaderDeletionHandler(
                    onHeaderDeletionSuccess,
                    headerId,
                    onHeaderDeletionFailure
                ),
                ClearHeaderSuccessCallback(onHeaderDeletionSuccess, headerId),
                reportSyncEvent = false
            )
        }
    }

    internal fun getCapability(
        accessoryId: String,
        metricMethod: MetricMethod?
    ): ConnectivityBulkDataCapabilityApi {
        // When no method is given, the lookup is recorded under REGISTERED_ACCESSORY_ID_LOOKUP.
        val actualMetricMethod = metricMethod ?: MetricMethod.REGISTERED_ACCESSORY_ID_LOOKUP

        // Every lookup records the counter with 0.0 on a miss and 1.0 on a hit, so the metric
        // reads as a success rate. A missing accessory throws AccessoryException.
        if (!accessoryCallbackMap.containsKey(accessoryId)) {
            Metrics.recordCounter(
                actualMetricMethod.methodName,
                MetricCounterName.GET_REGISTERED_ACCESSORY_ID_SUCCESS.metricName,
                0.0
            )
            throw AccessoryException("Accessory $accessoryId is currently not registered")
        }

        Metrics.recordCounter(
            actualMetricMethod.methodName,
            MetricCounterName.GET_REGISTERED_ACCESSORY_ID_SUCCESS.metricName,
            1.0
        )
        return accessoryCallbackMap[accessoryId]!!
    }

    /**
     * Sets the [state] and waits at most [timeout] milliseconds for the accessory to sync to it.
     * Returns [VbmDeviceErrorCode.BUSY] if it timed out.
     */
    suspend fun setStateAndWaitForSyncState(
        state: VbmDeviceState,
        metricMethod: MetricMethod,
        timeout: Int
    ): VbmDeviceErrorCode {
        try {
            val setStateResult = withTimeout(timeout) {
                setStateAndWaitForSyncStateErrorCode(
                    state,
                    metricMethod
                )
            }
            // On success, both the busy metric and the plain metric record a success. This keeps
            // the busy rate comparable with the timeout path, which records failures for both.
            if (setStateResult == VbmDeviceErrorCode.SUCCESS) {
                Metrics.recordSuccessWithPostfix(
                    metricMethod,
                    MetricFailureName.SET_STATE,
                    getSetStateBusyMetricName(state)
                )
                Metrics.recordSuccessWithPostfix(
                    metricMethod,
                    MetricFailureName.SET_STATE,
                    getSetStateMetricName(state)
                )
            } else {
                Metrics.recordFailureWithPostfix(
                    metricMethod,
                    MetricFailureName.SET_STATE,
                    getSetStateMetricName(state)
                )
            }

            return setStateResult
        } catch (e: TimeoutCancellationException) {
            Metrics.recordFailureWithPostfix(
                metricMethod,
                MetricFailureName.SET_STATE,
                getSetStateBusyMetricName(state)
            )
            Metrics.recordFailureWithPostfix(
                metricMethod,
                MetricFailureName.SET_STATE,
                getSetStateMetricName(state)
            )
            // On timeout, the timers under the plain name are cleared, not stopped, so they record
            // no duration. The timers under the busy name are stopped, so the duration is recorded
            // as busy.
            Metrics.clearTimer(
                metricMethod,
                MetricTimerName.SET_STATE_SYNC,
                getSetStateMetricName(state)
            )
            Metrics.clearTimer(
                metricMethod,
                MetricTimerName.SET_STATE_RESPONSE,
                getSetStateMetricName(state)
            )
            Metrics.stopTimer(
                metricMethod,
                MetricTimerName.SET_STATE_SYNC,
                getSetStateBusyMetricName(state)
            )
            Metrics.stopTimer(
                metricMethod,
                MetricTimerName.SET_STATE_RESPONSE,
                getSetStateBusyMetricName(state)
            )
            return VbmDeviceErrorCode.BUSY
        }
    }

    /**
     * For example, an AudioCaptureIntended state whose value is true gives
     * "audioCaptureIntended_true". Any other kind of state falls back to its numeric code.
     */
    fun getSetStateMetricName(state: VbmDeviceState): String {
        return when (state) {
            is VbmDeviceState.AudioCapturePossible -> "audioCapturePossible_${state.valueOf}"
            is VbmDeviceState.AudioCaptureIntended -> "audioCaptureIntended_${state.valueOf}"
            is VbmDeviceState.AudioCaptureOngoing -> "audioCaptureOngoing_${state.valueOf}"
            else -> "unknown_code_${state.code}"
        }
    }

    fun getSetStateBusyMetricName(state: VbmDeviceState): String {
        return "${getSetStateMetricName(state)}_busy"
    }

    suspend fun setStateAndWaitForSyncState(
        state: VbmDeviceState,
        metricMethod: MetricMethod
    ): VbmDeviceErrorCode {
        val onlyAccessory = AccessoriesProvider.getOnlyAccessory()
        if (onlyAccessory == null) {
            Logger.d(
                TAG,
                "setStateAndWaitForSyncState(state: $state), can't find the only connected accessory"
            )
            return VbmDeviceErrorCode.DISCONNECTED
        }

        // Setting the AudioCapturePossible state is not supported
        if (state is VbmDeviceState.AudioCapturePossible) {
            return VbmDeviceErrorCode.INVALID
        }

        val currentState = this.getState(state.code)
        if (currentState == null) {
            Logger.d(
                TAG,
                "GetState($state) within a set state returned null. Accessory is not connected"
            )
            Metrics.recordFailureWithPostfix(
                metricMethod,
                MetricFailureName.GET_STATE,
                getSetStateMetricName(
                    state
                )
            )
            return VbmDeviceErrorCode.DISCONNECTED
        }
        Metrics.recordSuccessWithPostfix(
            metricMethod,
            MetricFailureName.GET_STATE,
            getSetStateMetricName(
                state
            )
        )
        // Only the boolean values are compared. The call suspends until the wait callback resumes
        // it, and when the value already matches, it returns SUCCESS without sending anything.
        return if (currentState.valueOf() != state.valueOf()) {
            suspendCancellableCoroutine { continuation ->
                SetStateSyncLambda(state, metricMethod)(continuation)
            }
        } else {
            Logger.d(
                TAG,
                "SetState($state) not necessary. Accessory already is in that state"
            )
            VbmDeviceErrorCode.SUCCESS
        }
    }

    /**
     * Returns the boolean value of an AudioCaptureIntended or AudioCaptureOngoing state,
     * false for any other state.
     */
    fun VbmDeviceState.valueOf(): Boolean {
        // Any other kind of state counts as false, so comparing it with a false state reads as
        // equal.
        return when (this) {
            is VbmDeviceState.AudioCaptureIntended -> valueOf
            is VbmDeviceState.AudioCaptureOngoing -> valueOf
            else -> false
        }
    }

    /**
     * Verify if the state values are matched: both states must be of the same kind
     * (AudioCaptureIntended or AudioCaptureOngoing) and have the same value.
     *
     * @param state the first state to compare.
     * @param newState the state to compare it with.
     */
    fun statesMatch(state: VbmDeviceState, newState: VbmDeviceState): Boolean {
        // A state of a different kind never matches, even when both values are false.
        return (state is VbmDeviceState.AudioCaptureIntended && newState is VbmDeviceState.AudioCaptureIntended && newState.valueOf == state.valueOf) ||
            (state is VbmDeviceState.AudioCaptureOngoing && newState is VbmDeviceState.AudioCaptureOngoing && newState.valueOf == state.valueOf)
    }

    /**
     * Sets the desired [state] of the VBM service on the accessory.
     *
     * @return the result of the operation.
     * */
    fun setState(state: VbmDeviceState): SetStateResult {
        // A set or get works only when exactly one accessory is resolved by the provider.
        val accessory = AccessoriesProvider.getOnlyAccessory()
        return if (accessory != null) {
            Logger.i(TAG, "Setting state")
            StateCommunicator.setState(accessory, state)
        } else {
            Logger.e(TAG, "Unable to set state because there is no unique accessory")
            SetStateResult.Error("No unique accessory")
        }
    }

    /**
     * Gets the desired state of the VBM service for the given state code.
     *
     * @return The [VbmDeviceState] of the VBM service of the accessory, or null if the state could not be obtained.
     */
    fun getState(stateCode: Int): VbmDeviceState? {
        val accessory = AccessoriesProvider.getOnlyAccessory()
        return if (accessory != null) {
            StateCommunicator.getState(accessory, stateCode)
        } else {
            Logger.e(TAG, "Unable to get state because there is no unique accessory")
            null
        }
    }

    /**
     * Subscribes the [handler] to VBM service state change notifications.
     * */
    fun subscribeToStateChanges(handler: StateChangeHandler) {
        Logger.i(TAG, "Subscribed to state changes")
        StateCommunicator.subscribeToStateChanges(handler)
    }

    /**
     * Unsubscribes the [handler] to VBM service state change notifications.
     * */
    fun unsubscribeStateChanges(handler: StateChangeHandler) {
        Logger.i(TAG, "Unsubscribed to state changes")
        // The handler may already have been removed, in which case unsubscribing throws. That
        // exception is logged and ignored.
        try {
            StateCommunicator.unsubscribeStateChanges(handler)
        } catch (e: IllegalArgumentException) {
            Logger.e(
                TAG,
                "Caught IllegalArgumentException when unsubscribing - " +
                    "which can happen if set state timed out and handler has been removed.",
                e
            )
        }
    }

    internal data class ChunkInfo(val blockIndex: Int, val blockSize: Int)

    /**
     * Handles the state of scheduling operations that employ Bulk Data Transfer.
     */
    sealed class SchedulesSyncState {
        object Ready : SchedulesSyncState()
        class InProgress(
            val response: kotlinx.coroutines.CompletableDeferred<SchedulesSyncResult>,
            val schedulesToSync: List<AutoDutyCycleScheduleConfig>
        ) : SchedulesSyncState()
    }

    /**
     * Handles the possible result states of a scheduling operation.
     */
    sealed class SchedulesSyncResult {
        object Success : SchedulesSyncResult()
        data class Failure(val reason: FailureReason) : SchedulesSyncResult()

        enum class FailureReason(val reasonName: String) {
            NOTIFICATION_FAILURE("notification_failure"),
            MANIFEST_ENTRY_TRANSFER_FAILURE("manifest_entry_transfer_failure"),
            ACCESSORY_NOT_CONNECTED("accessory_not_connected"),
            OPERATION_TIMED_OUT("operation_timed_out"),
            OPERATION_IN_PROGRESS("operation_in_progress")
        }
    }

    /**
     * The object's coroutine scope runs on one single-thread executor, so work launched in it runs
     * one task at a time.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
