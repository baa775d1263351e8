package com.amazon.wellness.connectivity.fitnessData

import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.connectivity.smartSync.NextSyncInterval
import com.amazon.wellness.platform.sync.SyncTrigger

/**
 * Runs the all-fitness-data sync for [newSync].
 *
 * Pauses uploads, requests the fitness data from [accessory] through
 * [GetFitnessDataHandler.handleGetAllFitnessData], and then either:
 *
 *   - clears the current sync and resumes uploading with its triggers, completing the sync's waiter, or
 *   - when a fresh sync finds the firmware busy, marks the sync `Blocked`, waits for the busy period
 *     and hands it to [GetFitnessDataHandler.handleSyncTimeoutAfterBusy].
 */
internal suspend fun runGetAllFitnessDataSync(
    handler: GetFitnessDataHandler,
    newSync: CurrentSync,
    accessory: Accessory,
    nextSyncInterval: NextSyncInterval,
    trigger: SyncTrigger,
    syncIsFresh: Boolean,
) {
    // Uploads are paused before the request so nothing is processed while the accessory is asked
    // for data; every path that reaches the upload branch restarts them.
    handler.fitnessDataUploader.pauseProcessing()

    val result =
        handler.handleGetAllFitnessData(
            accessory,
            newSync.traceId,
            newSync.syncStartTimeMillis,
            nextSyncInterval.nextSyncIntervalMillis,
            trigger,
        )
    // Only a fresh sync that finds the firmware busy waits; everything else goes on to upload
    if (!(result?.errorCode == GetFitnessDataError.BUSY && syncIsFresh)) {
        // Clearing the current sync and reading its triggers happen in one atomic step, so a
        // trigger added meanwhile is either included here or lands on a later sync; if the sync
        // was already cleared, uploading resumes with no triggers.
        val triggers = handler.currentSync.getAndUpdate { null }?.triggers ?: emptyList()
        val sync = UploaderContext.Sync(newSync.traceId, triggers)
        handler.fitnessDataUploader.startProcessing(sync)

        // Completed here for an unblocked sync; a blocked sync leaves its waiter to the timeout handling.
        newSync.waiter.complete(Unit)

        return
    }

    val newBusySync =
        handler.currentSync.updateAndGet { sync ->
            if (sync == null) {
                // If the sync was cleared before it could be marked Blocked, this lambda yields
                // null and uploading resumes below with no triggers.
                handler.logger.error("Busy sync $newSync removed before it could become `Blocked` -- ignoring")
                null
            } else {
                // Blocked records wall-clock time, unlike the elapsed-realtime clock.
                sync.copy(
                    runningState = CurrentSync.RunningState.Blocked(System.currentTimeMillis()),
                )
            }
        }
    if (newBusySync == null) {
        handler.fitnessDataUploader.startProcessing(UploaderContext.Sync(newSync.traceId, emptyList()))
        newSync.waiter.complete(Unit)
        return
    }
    // Wait out the firmware's busy period, then handle the timeout of the blocked sync
    handler.busyWaiter(FIRMARE_BUSY_WAIT_TIME_MILLIS)
    // Runs only after the full busy wait has elapsed.
    handler.handleSyncTimeoutAfterBusy(newBusySync)
}
