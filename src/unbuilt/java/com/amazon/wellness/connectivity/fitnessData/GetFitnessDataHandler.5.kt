package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import com.amazon.wellness.platform.sync.SyncTrigger

/**
 * Reports each phase of a fitness sync to the orchestrator, always under the
 * DOWNLOAD_FROM_ACCESSORY stage, except the follow-up UPLOAD_TO_CLOUD event after completion.
 */
class GetFitnessDataHandler(
    private val syncEventOrchestrator: SyncEventOrchestrator<FitnessSyncStage>,
) {
    /**
     * Unlike the other reports, the end time is supplied by the caller instead of read from the
     * clock, and the positional 0L sits between named arguments.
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
            status = StageState.IN_PROGRESS,
            endTimeMillis = eventTimeMillis,
            startTimeMillis = syncStartMillis,
            0L,
            syncTrigger = trigger,
        )
    }

    internal suspend fun reportNoOpSync(
        traceId: String,
        syncStartMillis: Long,
        accessoryDeviceType: String?,
    ) {
        // Indicate Sync Complete when there's no data to sync
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
            status = StageState.NO_DATA,
            endTimeMillis = System.currentTimeMillis(),
            startTimeMillis = syncStartMillis,
            accessoryDeviceType = accessoryDeviceType,
        )
    }

    /**
     * The device type defaults to null so a failure can be reported before the accessory is known.
     */
    internal suspend fun reportFailedSync(
        traceId: String,
        syncStartMillis: Long,
        accessoryDeviceType: String? = null,
    ) {
        // Indicate Sync Failed
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
            status = StageState.FAILED,
            endTimeMillis = System.currentTimeMillis(),
            startTimeMillis = syncStartMillis,
            accessoryDeviceType = accessoryDeviceType,
        )
    }

    /**
     * BLOCKED marks a request rejected because a sync is already running; it records no data
     * outcome.
     */
    internal suspend fun reportSyncWhenBusy(
        traceId: String,
        syncStartTimeMillis: Long,
        accessoryDeviceType: String?,
    ) {
        // Give feedback when we get requests while busy
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
            status = StageState.BLOCKED,
            endTimeMillis = System.currentTimeMillis(),
            startTimeMillis = syncStartTimeMillis,
            accessoryDeviceType = accessoryDeviceType,
        )
    }

    /**
     * Every completion emits two events in order: the download result, then UPLOAD_TO_CLOUD as
     * NOT_STARTED, both sharing the trace ID and start time.
     */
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
        // Each event reads the clock separately, so the upload event's end time can be slightly
        // later than the download event's.
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
            status = eventStatus,
            endTimeMillis = System.currentTimeMillis(),
            startTimeMillis = syncStartMillis,
            accessoryDeviceType = accessoryDeviceType,
        )

        // Mark the upload stage as not started.
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = FitnessSyncStage.UPLOAD_TO_CLOUD,
            status = StageState.NOT_STARTED,
            endTimeMillis = System.currentTimeMillis(),
            startTimeMillis = syncStartMillis,
            accessoryDeviceType = accessoryDeviceType,
        )
    }
}
