/*
 * Pulls fitness data from a connected accessory and queues it for later upload, allowing only one
 * sync at a time. getAllFitnessData claims the atomic currentSync slot through updateSyncStatus,
 * merging extra triggers into a sync that already exists. Otherwise it launches
 * runGetAllFitnessDataSync on a dedicated thread, and that function calls handleGetAllFitnessData.
 * handleGetAllFitnessData reads device information, configuration and firmware version, then
 * getFitnessDataLoop requests chunks by continuation token and enqueues each one, keeping the last
 * token in memory for the next run. Each outcome goes to the sync event orchestrator, the metrics
 * recorder and the pipeline diagnostics. A BUSY answer lets the sync turn Blocked, where a later
 * BACKGROUND trigger resumes it or handleSyncTimeoutAfterBusy gives it up.
 */
package com.amazon.wellness.connectivity.fitnessData

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Common
import com.amazon.alexa.accessory.protocol.Device.DeviceConfiguration
import com.amazon.alexa.accessory.streams.control.ControlStreamResponseError
import com.amazon.wellness.connectivity.downchannel.toHexString
import com.amazon.wellness.connectivity.utility.AccessoryTimeoutException
import java.io.IOException
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import com.amazon.wellness.connectivity.providers.DeviceConfigurationProvider
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import com.amazon.wellness.connectivity.providers.FirmwareInformationProvider
import com.amazon.wellness.connectivity.providers.FitnessDataProvider
import com.amazon.wellness.connectivity.providers.ResetConnectionProvider
import com.amazon.wellness.connectivity.providers.SessionProvider
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.smartSync.NextSyncInterval
import com.amazon.wellness.connectivity.smartSync.NextSyncIntervalProvider
import com.amazon.wellness.connectivity.utility.exhaustive
import com.amazon.wellness.datapipeline.DataPipelineDiagnostics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.newSingleThreadContext
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import com.amazon.wellness.platform.sync.SyncTrigger
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val LOG_TAG = "ConnectivityFitnessData"
/**
 * Bytes per second from a size in bytes and a latency in milliseconds, computed in Double before
 * dividing so short latencies are not truncated; for example 2048 bytes over 500 ms gives 2048 *
 * 1000 / 500 = 4096.0.
 */
private fun calculateThroughput(dataSizeInBytes: Int, latencyInMilliseconds: Long) =
    (dataSizeInBytes.toDouble() * 1000) / latencyInMilliseconds

/**
 * 5000 ms: how long runGetAllFitnessDataSync waits through busyWaiter after a fresh sync turns
 * Blocked before handleSyncTimeoutAfterBusy decides its fate.
 */
internal val FIRMARE_BUSY_WAIT_TIME_MILLIS = TimeUnit.SECONDS.toMillis(5)

/**
 * timeSupplier only times requests, writes and diagnostics, while sync start and event times come
 * from System.currentTimeMillis. busyWaiter defaults to a coroutine delay, and
 * isLocalComputeEnabled picks which of the two queue containers receives the downloaded chunks.
 */
class GetFitnessDataHandler(
    private val sessionProvider: SessionProvider,
    private val resetConnectionProvider: ResetConnectionProvider,
    private val deviceInformationProvider: DeviceInformationProvider,
    private val deviceConfigurationProvider: DeviceConfigurationProvider,
    private val firmwareInformationProvider: FirmwareInformationProvider,
    private val nextSyncIntervalProvider: NextSyncIntervalProvider,
    private val fitnessDataProvider: FitnessDataProvider,
    internal val fitnessDataUploader: FitnessDataUploader,
    private val ingestionServiceUploadQueueContainer: UserBoundQueueContainer<DownloaderQueueOutput.EncodedIngestionData>,
    private val localComputePersistQueueContainer: UserBoundQueueContainer<DownloaderQueueOutput.EncodedIngestionData>,
    private val syncEventOrchestrator: SyncEventOrchestrator<FitnessSyncStage>,
    private val metricsRecorder: MetricsRecorder,
    logger: Logger,
    private val dataPipelineDiagnostics: DataPipelineDiagnostics,
    private val shouldRecordRawFitnessDiagnostics: Boolean,
    private val timeSupplier: () -> Long = { System.currentTimeMillis() },
    private val isLocalComputeEnabled: Boolean = false,
    internal val busyWaiter: suspend (Long) -> Unit = { delay(it) }
) {

    // Internal so that runGetAllFitnessDataSync, which lives outside the class, logs through the
    // same scoped logger.
    internal val logger : PlainLogger = ScopedLogger(logger, "ConnectivityFitnessData", "")

    // Result of updateSyncStatus that tells getAllFitnessData whether it owns the sync and must
    // launch a run, or has only joined a sync already in the slot.
    sealed class SyncStatus {
        /**
         * isFresh tells a newly started sync apart from one being run again.
         * @param isFresh is true for a newly created sync.  It's false when it's recovered from BUSY.
         */
        class NeedsRunning(val currentSync: CurrentSync, val isFresh: Boolean) : SyncStatus()
        // The request's trigger was merged into this sync, so the caller must not launch another
        // run; it can only report progress and wait on the sync's waiter.
        class Existing(val currentSync: CurrentSync) : SyncStatus()
    }

    // Every run launched by getAllFitnessData is dispatched on this one thread rather than the
    // caller's context.
    private val getFitnessDataContext: CoroutineContext = newSingleThreadContext("getAllFitnessDataContext")

    // Null means no sync is in flight; otherwise it holds the single Ongoing or Blocked sync. It
    // is changed through atomic update calls whose lambdas may be re-run under contention, so each
    // branch of those lambdas assigns every captured result variable.
    internal val currentSync = AtomicReference<CurrentSync?>()

    /**
     * The continuation token from GetFitnessData that was received the last time handleGetAllFitnessData
     * was called. This continuation token is stored with this function so that subsequent calls to
     * the function can pass this continuation token to the sync function and resume sync.
     * The last continuation token is kept in app memory.
     */
    private var lastContinuationToken: ByteArray? = INITIAL_CONTINUATION_TOKEN

    // Returns the trace id of the sync that now covers this request, whether that sync is new,
    // recovered or already running. When suspendTillComplete is true, the call returns only after
    // that sync's waiter completes.
    suspend fun getAllFitnessData(
        accessory: Accessory,
        suspendTillComplete: Boolean,
        trigger: SyncTrigger?
    ): String {
        // The same instant serves as the query time for the next-sync interval and as the start
        // time of a newly created sync.
        val now = System.currentTimeMillis()
        val nextSyncIntervalInfo: NextSyncInterval =
            nextSyncIntervalProvider.getNextSyncInterval(accessory, now)
        // With no explicit trigger, the smart-sync window decides; only BACKGROUND can recover a
        // Blocked sync in updateSyncStatus, so this fallback outside the window is what retries a
        // blocked sync.
        val updateStatusSyncTrigger = trigger ?: when (nextSyncIntervalInfo.inSmartScheduledSyncWindow) {
            true -> SyncTrigger.APP_SCHEDULED_BACKGROUND
            false -> SyncTrigger.BACKGROUND
        }
        val isFresh: Boolean
        when (val syncStatus = updateSyncStatus(updateStatusSyncTrigger, now)) {
            is SyncStatus.Existing -> {
                val traceId = syncStatus.currentSync.traceId
                val startMillis = syncStatus.currentSync.syncStartTimeMillis
                // Reports IN_PROGRESS with the existing sync's original start time and the current
                // time as the event time.
                reportSyncInProgress(traceId, startMillis, System.currentTimeMillis(), updateStatusSyncTrigger)

                if (suspendTillComplete) {
                    // The waiter completes when the owning run finishes or when the busy timeout
                    // gives up on it.
                    syncStatus.currentSync.waiter.await()
                }

                return syncStatus.currentSync.traceId
            }
            is SyncStatus.NeedsRunning -> {
                isFresh = syncStatus.isFresh
            }
        }.exhaustive

        // Reads back the sync that updateSyncStatus just stored; for a recovered sync this carries
        // the Ongoing state and the appended trigger.
        val sync = currentSync.get()!!
        // The run is not tied to the caller's scope, so without suspendTillComplete this method
        // returns as soon as the run is launched.
        GlobalScope.launch(getFitnessDataContext) {
            runGetAllFitnessDataSync(
                this@GetFitnessDataHandler,
                sync,
                accessory,
                nextSyncIntervalInfo,
                updateStatusSyncTrigger,
                isFresh,
            )
        }

        if (suspendTillComplete) {
            sync.waiter.await()
        }

        // Logs the trigger argument as given, which is still null when the fallback trigger was
        // used.
        logger.info("[${sync.traceId}] Received a request to get all fitness data with a $trigger trigger.")
        return sync.traceId
    }

    // Overwrites the slot without checking its current state or trace id.
    internal fun updateCurrentSync(sync: CurrentSync) {
        currentSync.set(sync)
    }

    // Called after the busy wait. The sync is given up only if the slot still holds the same trace
    // id in the Blocked state. Giving up clears the slot, reports failure, restarts uploads with
    // priorSync's triggers as passed in (triggers merged after blocking are not among them) and
    // completes the waiter. A recovered or replaced sync is left alone, and its own run completes
    // the waiter.
    internal suspend fun handleSyncTimeoutAfterBusy(priorSync: CurrentSync) {
        // Set inside the update lambda and read only after it returns, so the side effects below
        // run once even if the lambda is retried.
        var timedOut = false
        currentSync.updateAndGet { sync ->
            when {
                sync == null -> {
                    timedOut = false
                    sync
                }
                // Another sync took the slot after this one was blocked, so this timeout no longer
                // applies.
                sync.traceId != priorSync.traceId -> {
                    logger.debug("Sync $priorSync replaced by $sync; ignoring")
                    timedOut = false
                    sync
                }
                // A BACKGROUND trigger has already flipped this sync back to Ongoing and
                // relaunched it.
                sync.runningState is CurrentSync.RunningState.Ongoing -> {
                    logger.debug("Sync $priorSync is no longer blocked; not timing out.")
                    timedOut = false
                    sync
                }
                else -> {
                    logger.error("No longer waiting for response on fitness data sync: $sync")
                    timedOut = true
                    // Returning null empties the slot, so the next request starts a fresh sync
                    // with a new trace id.
                    null
                }
            }
        }
        if (timedOut) {
            recordMetricsForBusyNeverRecovered()
            reportFailedSync(priorSync.traceId, priorSync.syncStartTimeMillis)
            fitnessDataUploader.startProcessing(
                UploaderContext.Sync(priorSync.traceId, priorSync.triggers)
            )
            // Releases any getAllFitnessData callers suspended on this sync.
            priorSync.waiter.complete(Unit)
        }
    }

    //
    // Internal
    //

    internal fun updateSyncStatus(
        trigger: SyncTrigger,
        startTime: Long,
    ): SyncStatus {
        // Assigned by whichever branch the final run of the update lambda takes, and read after
        // updateAndGet returns.
        lateinit var syncStatus: SyncStatus

        // Transitions: empty slot becomes a new fresh sync; Ongoing gains the trigger; Blocked
        // resumes on BACKGROUND and otherwise just gains the trigger.
        currentSync.updateAndGet { sync ->
            when {
                sync == null -> {
                    // A new random UUID trace id, a single trigger and a new uncompleted waiter;
                    // isFresh true lets a BUSY answer block it.
                    val newSync = CurrentSync(
                        UUID.randomUUID().toString(),
                        listOf(trigger),
                        startTime,
                        CompletableDeferred(),
                    )
                    syncStatus = SyncStatus.NeedsRunning(newSync, true)
                    newSync
                }

                // There is a sync ongoing already, so don't start a fitness data run.
                // The trigger is added to the existing sync instead.
                sync.runningState is CurrentSync.RunningState.Ongoing -> {
                    logger.info("Deduped sync triggered for $trigger to $sync.traceId)")
                    // Triggers accumulate in arrival order, e.g. [APP_SCHEDULED_BACKGROUND]
                    // followed by a BACKGROUND request becomes [APP_SCHEDULED_BACKGROUND,
                    // BACKGROUND]; the trace id and waiter stay the same.
                    val newSync = sync.copy(triggers = sync.triggers + listOf(trigger))
                    syncStatus = SyncStatus.Existing(newSync)
                    newSync
                }

                sync.runningState is CurrentSync.RunningState.Blocked -> {
                    // Only BACKGROUND relaunches a blocked sync. The resumed sync keeps its trace
                    // id and waiter and is not fresh, so a second BUSY answer finishes it instead
                    // of blocking again.
                    if (trigger == SyncTrigger.BACKGROUND) {
                        // For background sync, record the recovery metric and begin a sync immediately.
                        val recoveredSync = sync.copy(
                            triggers = sync.triggers + listOf(trigger),
                            runningState = CurrentSync.RunningState.Ongoing,
                        )
                        recordMetricsForBusyRecovered((System.currentTimeMillis() - startTime).toDouble())
                        syncStatus = SyncStatus.NeedsRunning(recoveredSync, false)
                        recoveredSync
                    } else {
                        // Other triggers are deduped into the blocked sync.
                        val dedupedSync = sync.copy(triggers = sync.triggers + listOf(trigger))
                        syncStatus = SyncStatus.Existing(dedupedSync)
                        dedupedSync
                    }
                }

                else -> throw NoWhenBranchMatchedException()
            }
        }
        // Returns the status from the last run of the lambda, which matches the value stored in
        // the slot.
        return syncStatus
    }


    /**
     * Called to attempt to fetch any available fitness data.
     *
     * @param accessory Accessory to fetch fitness data from.
     * @param traceId Identifier used to tag the log output of this sync.
     * @param wallClockTimeRequested Wall clock time at which the sync was requested.
     * @param nextSyncIntervalMillis Interval until the next sync, passed on to the fitness data loop.
     * @param trigger What triggered this sync.
     *
     * @return The result of the sync, or null if the sync could not be run.
     */
    suspend fun handleGetAllFitnessData(
        accessory: Accessory,
        traceId: String,
        wallClockTimeRequested: Long,
        nextSyncIntervalMillis: Int?,
        trigger: SyncTrigger
    ): GetAllFitnessDataResult? {
        val metricsResult: GetAllFitnessDataResult
        // Taken from timeSupplier so that the overall latency metric uses the same clock as the
        // loop's own timings.
        val startTimeMillis = timeSupplier.invoke()


        // Uses the requested time as both the start and the event time of the IN_PROGRESS report.
        reportSyncInProgress(traceId, wallClockTimeRequested, wallClockTimeRequested, trigger)

        logger.info("[$traceId] getAllFitnessData for ${accessory.name}")

        val session = sessionProvider.getSession(accessory)

        // The null and disconnected cases report failure without a device type, which is not known
        // yet. The null return is not BUSY, so runGetAllFitnessDataSync clears the slot and
        // resumes uploads.
        if (session == null) {
            logger.warn("[$traceId] No session found for ${accessory.name}")
            reportFailedSync(traceId, wallClockTimeRequested)
            return null
        }

        if (!session.isConnected) {
            logger.warn("[$traceId] Session is not connected for ${accessory.name}")
            reportFailedSync(traceId, wallClockTimeRequested)
            return null
        }

        // Read the accessory type to be used for reporting.
        val deviceType: String
        val serialNumber: String

        // A null response and a thrown error get the same metric and failure report; deviceType
        // and serialNumber are assigned only on success.
        try {
            val deviceInformation = deviceInformationProvider.getDeviceInformation(session)
            if (deviceInformation == null) {
                logger.error("[$traceId] Unable to get fitness data due to empty response to device information request")
                recordErrorMetric("RequestError.NoDeviceInformation")
                reportFailedSync(traceId, wallClockTimeRequested)
                return null
            }

            deviceType = deviceInformation.deviceType
            serialNumber = deviceInformation.serialNumber
        } catch (throwable: Throwable) {
            logger.error(
                "[$traceId] Unable to get fitness data due to an error while requesting device information",
                throwable
            )
            // Adds to the specific counter and to the aggregate RequestError counter.
            recordErrorMetric("RequestError.NoDeviceInformation")
            reportFailedSync(traceId, wallClockTimeRequested)
            return null
        }
        val deviceConfiguration: DeviceConfiguration?
        val needsSetup: Boolean

        try {
            deviceConfiguration = deviceConfigurationProvider.getDeviceConfiguration(session)
            if (deviceConfiguration == null) {
                logger.error("[$traceId] Unable to get fitness data due to empty response to device configuration request")
                recordErrorMetric("RequestError.NoDeviceConfiguration")
                // From this point on, failure reports include the device type read above.
                reportFailedSync(traceId, wallClockTimeRequested, deviceType)
                return null
            }

            needsSetup = deviceConfiguration.needsSetup
        } catch (throwable: Throwable) {
            logger.error(
                "[$traceId] Unable to get fitness data due to an error while requesting device configuration",
                throwable
            )
            recordErrorMetric("RequestError.NoDeviceConfiguration")
            reportFailedSync(traceId, wallClockTimeRequested, deviceType)
            return null
        }

        // needsSetup is only logged and counted; the sync still goes on to download.
        if (needsSetup) {
            logger.error(
                "[$traceId] The device needs setup flag was true, the device may be" +
                    "in a state that cannot sync fitness data."
            )
        }
        // Recorded on every run that gets this far, as 1.0 or 0.0, so the counter reflects how
        // often accessories needed setup.
        metricsRecorder.recordCounter(
            "GetFitnessDataHandler.getAllFitnessData",
            "AccessoryNeedsSetup",
            if (needsSetup) 1.0 else 0.0
        )

        val firmwareInformationVersion: String

        // No null check is made here: the returned object's versionName is read directly, and any
        // Throwable fails the sync with NoFirmwareInformation.
        try {
            val firmwareInformation = firmwareInformationProvider.getFirmwareInformation(session)
            firmwareInformationVersion = firmwareInformation.versionName
        } catch (e: Throwable) {
            logger.error(
                "[$traceId] Unable to get fitness data due to an error while requesting firmware information",
                e
            )
            recordErrorMetric("RequestError.NoFirmwareInformation")
            reportFailedSync(traceId, wallClockTimeRequested, deviceType)
            return null
        }

        val getFitnessDataResult = getFitnessDataLoop(
            session = session,
            accessoryType = deviceType,
            accessoryName = accessory.name,
            accessoryAddress = accessory.address,
            serialNumber = serialNumber,
            firmwareInformationVersion = firmwareInformationVersion,
            wallClockTimeRequested = wallClockTimeRequested,
            syncTimeIntervalInMillis = nextSyncIntervalMillis,
            traceId = traceId
        )

        val stats = getFitnessDataResult.stats
        logger.debug(
            "[$traceId] GetAllFitnessData completed with status ${getFitnessDataResult.errorCode}, " +
                "${stats.bytesTransferred} bytes successfully transferred across ${stats.successCount} " +
                "continuation tokens where ${stats.emptyCount} were empty."
        )

        // Covers the whole request, from before the session lookup to the end of the loop,
        // measured with timeSupplier.
        val timeToCompleteSyncInMillis = timeSupplier.invoke() - startTimeMillis
        recordFitnessDataMetrics(
            methodName = "GetFitnessDataHandler.getAllFitnessData",
            observedError = getFitnessDataResult.errorCode,
            timeToCompleteRequestInMillis = timeToCompleteSyncInMillis
        )

        // Capture the continuation returned and this continuation will be used on subsequent calls.
        lastContinuationToken = getFitnessDataResult.lastContinuationToken
        metricsResult = getFitnessDataResult

        val errorCode = metricsResult.errorCode
        val hasError = errorCode != GetFitnessDataError.NONE
        // True whenever any chunk was stored, even if an error stopped the loop afterward; e.g.
        // three chunks then a TIMEOUT is reported COMPLETE_WITH_ERROR, not FAILED.
        val isProcessingOrCompleted = stats.bytesTransferred > 0

        // Bytes stored: COMPLETE, or COMPLETE_WITH_ERROR when there was an error. No bytes: BUSY
        // gives BLOCKED, any other error gives FAILED, and no error gives NO_DATA.
        when (isProcessingOrCompleted) {
            true -> reportSyncComplete(traceId, wallClockTimeRequested, deviceType, hasError)
            false -> {
                when (hasError) {
                    true ->
                        if (errorCode == GetFitnessDataError.BUSY) {
                            reportSyncWhenBusy(traceId, wallClockTimeRequested, deviceType)
                        } else {
                            reportFailedSync(traceId, wallClockTimeRequested, deviceType)
                        }
                    false -> reportNoOpSync(traceId, wallClockTimeRequested, deviceType)
                }
            }
        }.exhaustive

        // runGetAllFitnessDataSync reads errorCode from this result, so a fresh sync answered BUSY
        // turns Blocked even if some bytes were already reported complete.
        return metricsResult
    }

    /**
     * Unlike the other reports, the end time is supplied by the caller instead of read from the
     * clock, and no idle time is added.
     */
    internal suspend fun reportSyncInProgress(
        traceId: String,
        syncStartMillis: Long,
        eventTimeMillis: Long,
        trigger: SyncTrigger?,
    ) {
        // Indicate Sync has started.
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
            updatedState = StageState.IN_PROGRESS,
            eventTimeMillis = eventTimeMillis,
            syncStartMillis = syncStartMillis,
            idleTimeMillis = 0L,
            trigger = trigger,
        )
    }

    // NO_DATA is stamped with the current wall clock time, unlike the IN_PROGRESS report.
    internal suspend fun reportNoOpSync(
        traceId: String,
        syncStartMillis: Long,
        accessoryDeviceType: String?,
    ) {
        // Indicate Sync Complete when there's no data to sync
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
            updatedState = StageState.NO_DATA,
            eventTimeMillis = System.currentTimeMillis(),
            syncStartMillis = syncStartMillis,
            accessoryDeviceType = accessoryDeviceType,
        )
    }

    // accessoryDeviceType defaults to null for failures that occur before the device information
    // is read.
    internal suspend fun reportFailedSync(
        traceId: String,
        syncStartMillis: Long,
        accessoryDeviceType: String? = null,
    ) {
        // Indicate Sync Failed
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
            updatedState = StageState.FAILED,
            eventTimeMillis = System.currentTimeMillis(),
            syncStartMillis = syncStartMillis,
            accessoryDeviceType = accessoryDeviceType,
        )
    }

    // Emitted only when a run ends in BUSY with no bytes transferred.
    internal suspend fun reportSyncWhenBusy(
        traceId: String,
        syncStartTimeMillis: Long,
        accessoryDeviceType: String?,
    ) {
        // Give feedback when we get requests while busy
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
            updatedState = StageState.BLOCKED,
            eventTimeMillis = System.currentTimeMillis(),
            syncStartMillis = syncStartTimeMillis,
            accessoryDeviceType = accessoryDeviceType,
        )
    }

    // Sends two events, the download result and then UPLOAD_TO_CLOUD as NOT_STARTED, each stamped
    // with its own read of the clock.
    internal suspend fun reportSyncComplete(
        traceId: String,
        syncStartMillis: Long,
        accessoryDeviceType: String?,
        withError: Boolean,
    ) {
        // Send generic Fitness event
        val eventStatus = if (withError) {
            StageState.COMPLETE_WITH_ERROR
        } else {
            StageState.COMPLETE
        }
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
            updatedState = eventStatus,
            eventTimeMillis = System.currentTimeMillis(),
            syncStartMillis = syncStartMillis,
            accessoryDeviceType = accessoryDeviceType,
        )

        // Mark the upload stage as not started.
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = FitnessSyncStage.UPLOAD_TO_CLOUD,
            updatedState = StageState.NOT_STARTED,
            eventTimeMillis = System.currentTimeMillis(),
            syncStartMillis = syncStartMillis,
            accessoryDeviceType = accessoryDeviceType,
        )
    }

    /**
     * Asks the device for its fitness data chunk by chunk, starting after [lastContinuationToken],
     * and stores every chunk in the upload queue (the local compute queue when local compute is
     * on) until the device has nothing more to send or an error stops the sync. A timed out device
     * gets its connection reset.
     */
    private suspend fun getFitnessDataLoop(
        session: AccessorySession,
        accessoryType: String,
        accessoryName: String,
        accessoryAddress: String,
        serialNumber: String,
        firmwareInformationVersion: String,
        wallClockTimeRequested: Long,
        syncTimeIntervalInMillis: Int?,
        traceId: String,
    ): GetAllFitnessDataResult {
        // Start of the whole loop, passed to diagnostics as the event's start time.
        val startTime = timeSupplier()
        // Every chunk of this run goes to the same container, chosen once before the first
        // request.
        val targetQueueContainer =
            if (isLocalComputeEnabled) localComputePersistQueueContainer else ingestionServiceUploadQueueContainer
        // Holds only chunks whose enqueue succeeded; it feeds recordDiagnostics and nothing else.
        val storedData = mutableListOf<DownloaderQueueOutput.EncodedIngestionData>()
        var continuationToken = lastContinuationToken
        var errorCode = GetFitnessDataError.NONE
        var bytesTransferred = 0L
        var successCount = 0
        var emptyCount = 0
        // Size and storage time of the previous stored chunk, so the next request can time the gap
        // since it; null before the first chunk, so the first request records no token metric.
        var lastRecordedData: Pair<Int, Long>? = null

        while (true) {
            // A null token is sent as a zero-length array.
            val requestToken = continuationToken ?: ByteArray(0)
            val timeRequested = timeSupplier()
            recordTokenRequestThroughputMetrics(timeRequested, lastRecordedData, traceId)

            // Each catch records an error code and breaks before continuationToken moves, so the
            // next run asks again for the chunk that failed. The narrower exception types are
            // listed before the catch-all Exception.
            val providedData = try {
                fitnessDataProvider.getFitnessData(session, requestToken, syncTimeIntervalInMillis)
            } catch (e: AccessoryTimeoutException) {
                logger.error("[$traceId] Timed out getting fitness data from $accessoryName", e)
                errorCode = GetFitnessDataError.TIMEOUT
                // Only a timeout resets the connection; a failed reset is logged and swallowed, so
                // the result stays TIMEOUT.
                try {
                    resetConnectionProvider.resetConnection(session)
                } catch (resetError: Exception) {
                    logger.error("[$traceId] Unable to reset the connection with $accessoryName", resetError)
                }
                break
            } catch (e: ControlStreamResponseError) {
                logger.error("[$traceId] $accessoryName answered the fitness data request with ${e.errorCode}", e)
                // Device error codes map directly for BUSY, UNSUPPORTED and INVALID; any other
                // code becomes OTHER.
                errorCode = when (e.errorCode) {
                    Common.ErrorCode.BUSY -> GetFitnessDataError.BUSY
                    Common.ErrorCode.UNSUPPORTED -> GetFitnessDataError.UNSUPPORTED
                    Common.ErrorCode.INVALID -> GetFitnessDataError.INVALID
                    else -> GetFitnessDataError.OTHER
                }
                break
            } catch (e: IOException) {
                logger.error("[$traceId] Unable to read fitness data from $accessoryName", e)
                errorCode = GetFitnessDataError.IO
                break
            } catch (e: Exception) {
                logger.error("[$traceId] Unable to get fitness data from $accessoryName", e)
                errorCode = GetFitnessDataError.OTHER
                break
            }

            // Missing data counts as zero bytes, so it is checked against expectedByteCount like
            // any other payload.
            val fitnessData = providedData.fitnessData ?: ByteArray(0)
            // Any mismatch stops the run with SIZE before storing; e.g. 500 bytes received for 512
            // expected leaves the token unchanged.
            if (fitnessData.size != providedData.expectedByteCount) {
                logger.error(
                    "[$traceId] Received ${fitnessData.size} bytes of fitness data but expected " +
                        "${providedData.expectedByteCount}"
                )
                errorCode = GetFitnessDataError.SIZE
                break
            }
            // An empty chunk ends the loop without an error; the device's new token is kept when
            // one is given, otherwise the current token stays.
            if (fitnessData.isEmpty()) {
                // Nothing more to send; the device may still move the token forward.
                emptyCount++
                continuationToken = providedData.continuationToken ?: continuationToken
                break
            }
            // Times only the device request, e.g. 4096 bytes in 200 ms records 4096 * 1000 / 200 =
            // 20480.0 bytes per second.
            recordFitnessDataThroughputMetrics(fitnessData, timeSupplier() - timeRequested, traceId)

            val nextContinuationToken = providedData.continuationToken
            // The metadata carries the next token in hex; the token that was sent appears only in
            // the storage log line.
            val encodedIngestionData = DownloaderQueueOutput.EncodedIngestionData(
                fitnessData,
                IngestionMetadata(
                    traceId,
                    wallClockTimeRequested,
                    accessoryType,
                    accessoryName,
                    accessoryAddress,
                    serialNumber,
                    firmwareInformationVersion,
                    nextContinuationToken?.toHexString(),
                ),
            )
            // A failed store breaks before the token advances, so the same chunk is requested
            // again on the next run.
            try {
                storeIngestionData(fitnessData, requestToken.toHexString(), encodedIngestionData, targetQueueContainer)
            } catch (e: Exception) {
                logger.error("[$traceId] Unable to store fitness data from $accessoryName", e)
                errorCode = GetFitnessDataError.STORAGE_ERROR
                break
            }
            // Counters are updated only after the enqueue succeeded.
            storedData.add(encodedIngestionData)
            successCount++
            bytesTransferred += fitnessData.size
            // Stamped after storing, so the next token request measures the time from this write
            // to that request.
            lastRecordedData = fitnessData.size to timeSupplier()

            continuationToken = nextContinuationToken
            // A device that hands back no token, or the same one, has no further data.
            if (nextContinuationToken == null || nextContinuationToken.equalTo(requestToken)) {
                break
            }
        }

        // The token in the result is what getAllFitnessData's next run starts from.
        val result = GetAllFitnessDataResult(
            errorCode,
            Stats(bytesTransferred, successCount, emptyCount),
            continuationToken,
        )
        // Diagnostics are logged on every exit from the loop, whether success or error.
        recordDiagnostics(traceId, startTime, result, storedData)
        return result
    }

    // Builds one diagnostics event per loop: the trace id, the current slot's trigger names (an
    // empty list if the slot is empty) and one continuation token line per stored chunk. When
    // shouldRecordRawFitnessDiagnostics is set, each chunk's fitnessData is added after its token.
    private fun recordDiagnostics(
        traceId: String,
        startTime: Long,
        syncResult: GetAllFitnessDataResult,
        data: List<DownloaderQueueOutput.EncodedIngestionData>,
    ) {
        val extraInfo = mutableListOf<String>(
            "TraceID: $traceId",
            "Triggers: ${
                currentSync.get()?.triggers.orEmpty().map {
                    it.triggerName
                }
            }"
        )
        if (shouldRecordRawFitnessDiagnostics) {
            extraInfo.addAll(
                data.flatMap {
                    listOf<String>(
                        "continuationToken: ${
                            it.ingestionMetadata.hexEncodedContinuationToken
                        }",
                        it.fitnessData
                    )
                }
            )
        } else {
            extraInfo.addAll(
                data.flatMap {
                    listOf<String>(
                        "continuationToken: ${
                            it.ingestionMetadata.hexEncodedContinuationToken
                        }",
                    )
                }
            )
        }

        // Success only for NONE; any other code is logged as a Failure carrying its metricName.
        // The batchCount metadata equals the number of stored chunks.
        val result = if (syncResult.errorCode == GetFitnessDataError.NONE) ConnectivityDiagnosticResult.Success else ConnectivityDiagnosticResult.Failure(
            syncResult.errorCode.metricName
        )
        dataPipelineDiagnostics.logSyncEvent(
            result = result,
            messages = extraInfo,
            metadata = mapOf("batchCount" to syncResult.stats.successCount),
            startMs = startTime
        )
    }

    // Measures the gap between storing the previous chunk and requesting the next one; e.g. 1000
    // bytes stored at 10000 ms and the next request at 10250 ms record a 250 ms latency and 1000 *
    // 1000 / 250 = 4000.0 bytes per second.
    private fun recordTokenRequestThroughputMetrics(
        timeRequested: Long,
        lastRecordedData: Pair<Int /* Amount of data */, Long /* time recorded */>?,
        traceId: String,
    ) {
        lastRecordedData?.let {
            val (dataReceived, timeReceived) = it
            val timeDiff = timeRequested - timeReceived
            val tokenRequestThroughputInBytesPerSecond =
                calculateThroughput(dataReceived, timeDiff)

            metricsRecorder.recordCounter(
                methodName = "GetFitnessDataHandler.getFitnessData",
                metricName = "TokenRequestThroughputInBytesPerSecond",
                metricValue = tokenRequestThroughputInBytesPerSecond
            )

            logger.info("[$traceId] TokenRequestThroughputInBytesPerSecond for GetFitnessDataHandler.getFitnessData was $tokenRequestThroughputInBytesPerSecond")


            metricsRecorder.recordTimer(
                methodName = "GetFitnessDataHandler.getFitnessData",
                metricName = "TokenRequestLatencyInMilliseconds",
                metricValue = timeDiff.toDouble()
            )

            logger.info("[$traceId] TokenRequestLatencyInMilliseconds for GetFitnessDataHandler.getFitnessData was $timeDiff")
        }
    }

    // Records each chunk's size and its device-request throughput as counters, and logs each value
    // under the trace id.
    private fun recordFitnessDataThroughputMetrics(
        fitnessData: ByteArray,
        timeToCompleteRequestInMillis: Long,
        traceId: String,
    ) {
        val throughputBytesPerSecond = calculateThroughput(
            dataSizeInBytes = fitnessData.size,
            latencyInMilliseconds = timeToCompleteRequestInMillis
        )

        metricsRecorder.recordCounter(
            methodName = "GetFitnessDataHandler.getFitnessData",
            metricName = "FitnessDataSizeInBytes",
            metricValue = fitnessData.size.toDouble()
        )

        logger.info("[$traceId] FitnessDataSizeInBytes for GetFitnessDataHandler.getFitnessData was ${fitnessData.size}")

        metricsRecorder.recordCounter(
            methodName = "GetFitnessDataHandler.getFitnessData",
            metricName = "RequestThroughputInBytesPerSecond",
            metricValue = throughputBytesPerSecond
        )

        logger.info("[$traceId] RequestThroughputInBytesPerSecond for GetFitnessDataHandler.getFitnessData was $throughputBytesPerSecond")

    }

    // Throws QueueUnavailableError when the container has no queue; getFitnessDataLoop turns any
    // Exception from here into STORAGE_ERROR.
    private suspend fun storeIngestionData(
        fitnessData: ByteArray,
        requestContinuationTokenHex: String,
        encodedIngestionData: DownloaderQueueOutput.EncodedIngestionData,
        targetQueueContainer: UserBoundQueueContainer<DownloaderQueueOutput.EncodedIngestionData>,
    ) {
        val queue = targetQueueContainer.getQueue() ?: run {
            throw QueueUnavailableError()
        }
        val continuationTokenHex = encodedIngestionData.ingestionMetadata.continuationTokenHexString
        val startWriteTime = timeSupplier()

        // Enqueues one chunk per call, as a single-element list.
        queue.enqueue(listOf(encodedIngestionData))

        val timeToWirte = timeSupplier() - startWriteTime

        val targetQueueName = targetQueueContainer.containerName

        logger.info("[${encodedIngestionData.ingestionMetadata.traceId}] Stored ${fitnessData.size} bytes of fitness data between request continuation token $requestContinuationTokenHex and next continuation token $continuationTokenHex into $targetQueueName in $timeToWirte milliseconds")
    }

    // Every request error adds to both its own counter and the aggregate RequestError counter.
    private fun recordErrorMetric(metricName: String) {
        metricsRecorder.recordCounter(
            "GetFitnessDataHandler.getAllFitnessData",
            metricName,
            1.0
        )
        metricsRecorder.recordCounter(
            "GetFitnessDataHandler.getAllFitnessData",
            "RequestError",
            1.0
        )
    }

    // Emits one counter for every non-NONE error, 1.0 for the observed one and 0.0 for the rest,
    // so each run reports the full set; e.g. a TIMEOUT run gives 1.0 under its metricName and 0.0
    // under each other error. It then adds the NONE counter and the overall latency timer.
    private fun recordFitnessDataMetrics(
        methodName: String,
        observedError: GetFitnessDataError,
        timeToCompleteRequestInMillis: Long,
    ) {

        // record errors metric
        GetFitnessDataError.values().forEach { error ->
            if (error !== GetFitnessDataError.NONE) {
                metricsRecorder.recordCounter(
                    methodName = methodName,
                    metricName = error.metricName,
                    metricValue = if (observedError == error) 1.0 else 0.0
                )
            }
        }

        // record "None" case metric
        metricsRecorder.recordCounter(
            methodName = methodName,
            metricName = GetFitnessDataError.NONE.metricName,
            metricValue = if (observedError == GetFitnessDataError.NONE) 0.0 else 1.0
        )

        // record latency metric
        metricsRecorder.recordTimer(
            methodName = methodName,
            metricName = "RequestLatencyInMilliseconds",
            metricValue = timeToCompleteRequestInMillis.toDouble()
        )

        logger.info("RequestLatencyInMilliseconds for $methodName was $timeToCompleteRequestInMillis")
    }

    // Records the recovery delay as a timer and a 1.0 under BusyRecoveredOnFirmwareSync.
    private fun recordMetricsForBusyRecovered(busyRecoveredTime: Double) {
        metricsRecorder.recordTimer(
            "GetFitnessDataHandler.getAllFitnessData",
            "BusyRecoveryDelay",
            busyRecoveredTime
        )
        metricsRecorder.recordCounter(
            "GetFitnessDataHandler.getAllFitnessData",
            "BusyRecoveredOnFirmwareSync",
            1.0
        )
    }

    // Records 0.0 under the same counter that recordMetricsForBusyRecovered sets to 1.0, marking a
    // blocked sync that timed out.
    private fun recordMetricsForBusyNeverRecovered() {
        metricsRecorder.recordCounter(
            "GetFitnessDataHandler.getAllFitnessData",
            "BusyRecoveredOnFirmwareSync",
            0.0
        )
    }
}
