package com.amazon.wellness.connectivity.fitnessData

import com.amazon.alexa.accessory.Accessory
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
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import com.amazon.wellness.platform.sync.SyncTrigger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GetFitnessDataHandler(
    private val sessionProvider: SessionProvider,
    private val resetConnectionProvider: ResetConnectionProvider,
    private val deviceInformationProvider: DeviceInformationProvider,
    private val deviceConfigurationProvider: DeviceConfigurationProvider,
    private val firmwareInformationProvider: FirmwareInformationProvider,
    private val nextSyncIntervalProvider: NextSyncIntervalProvider,
    private val fitnessDataProvider: FitnessDataProvider,
    private val fitnessDataUploader: FitnessDataUploader,
    private val ingestionServiceUploadQueueContainer: UserBoundQueueContainer<DownloaderQueueOutput.EncodedIngestionData>,
    private val localComputePersistQueueContainer: UserBoundQueueContainer<DownloaderQueueOutput.EncodedIngestionData>,
    private val syncEventOrchestrator: SyncEventOrchestrator<FitnessSyncStage>,
    private val metricsRecorder: MetricsRecorder,
    logger: Logger,
    private val dataPipelineDiagnostics: DataPipelineDiagnostics,
    private val shouldRecordRawFitnessDiagnostics: Boolean,
    private val timeSupplier: () -> Long = { System.currentTimeMillis() },
    private val isLocalComputeEnabled: Boolean = false,
    private val busyWaiter: suspend (Long) -> Unit = { delay(it) }
) {

    private val logger : PlainLogger = ScopedLogger(logger, "ConnectivityFitnessData", "")

    sealed class SyncStatus {
        class NeedsRunning(val currentSync: CurrentSync, val isFresh: Boolean) : SyncStatus()
        class Existing(val currentSync: CurrentSync) : SyncStatus()
    }

    private val getFitnessDataContext: CoroutineContext = newSingleThreadContext("getAllFitnessDataContext")

    // Holds the sync currently in flight; shared between callers so overlapping requests resolve
    // to a single sync.
    private val currentSync = AtomicReference<CurrentSync>()

    /**
     * The last continuation token is kept in app memory.
     */
    private var lastContinuationToken: ByteArray = INITIAL_CONTINUATION_TOKEN

    // Returns the trace id of the sync serving this request, whether newly started or already
    // running.
    suspend fun getAllFitnessData(
        accessory: Accessory,
        suspendTillComplete: Boolean,
        trigger: SyncTrigger?
    ): String {
        val now = System.currentTimeMillis()
        val nextSyncIntervalInfo: NextSyncInterval =
            nextSyncIntervalProvider.getNextSyncInterval(accessory, now)
        // An explicit trigger always wins; without one, the smart schedule window picks between
        // APP_SCHEDULED_BACKGROUND and BACKGROUND.
        val updateStatusSyncTrigger = trigger ?: when (nextSyncIntervalInfo.inSmartScheduledSyncWindow) {
            true -> SyncTrigger.APP_SCHEDULED_BACKGROUND
            false -> SyncTrigger.BACKGROUND
        }
        val isFresh: Boolean
        // updateSyncStatus decides whether to start a new sync or reuse the current one, using the
        // same timestamp that chose the interval.
        when (val syncStatus = updateSyncStatus(updateStatusSyncTrigger, now)) {
            is SyncStatus.Existing -> {
                val traceId = syncStatus.currentSync.traceId
                val startMillis = syncStatus.currentSync.syncStartTimeMillis
                // The in-progress report uses a fresh clock reading, so its elapsed time is
                // measured from the existing sync's start to now.
                reportSyncInProgress(traceId, startMillis, System.currentTimeMillis(), updateStatusSyncTrigger)

                if (suspendTillComplete) {
                    // A concurrent request joins the sync already running instead of starting
                    // another, and returns that sync's trace id.
                    syncStatus.currentSync.waiter.await()
                }

                return syncStatus.currentSync.traceId
            }
            is SyncStatus.NeedsRunning -> {
                isFresh = syncStatus.isFresh
            }
        }.exhaustive

        // Read the sync recorded by updateSyncStatus on the NeedsRunning path, so the launched
        // work and this caller share one CurrentSync and waiter.
        val sync = currentSync.get()
        // The download runs on a dedicated single-thread context, so launched syncs never run at
        // the same time as each other on that context.
        GlobalScope.launch(getFitnessDataContext) {
            getAllFitnessDataLambda(
                sync,
                isFresh,
                this@GetFitnessDataHandler,
                accessory,
                nextSyncIntervalInfo,
                updateStatusSyncTrigger
            )
        }

        if (suspendTillComplete) {
            // The waiter is awaited only after launch, so a caller that asks to suspend is
            // released only when the launched sync completes that waiter.
            sync.waiter.await()
        }

        // The log shows the trigger as passed in, which may be null even when a derived trigger
        // was used.
        logger.info("[${sync.traceId}] Received a request to get all fitness data with a $trigger trigger.")
        return sync.traceId
    }
}
