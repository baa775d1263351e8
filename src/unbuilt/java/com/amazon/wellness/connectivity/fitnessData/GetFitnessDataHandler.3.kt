package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.platform.sync.SyncTrigger
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred

class GetFitnessDataHandler {

    sealed class SyncStatus {
        // @param isFresh is true for a newly created sync.  It's false when it's recovered from BUSY.
        class NeedsRunning(val currentSync: CurrentSync, val isFresh: Boolean) : SyncStatus()
        class Existing(val currentSync: CurrentSync) : SyncStatus()
    }

    internal fun updateCurrentSync(sync: CurrentSync) {
        currentSync.set(sync)
    }

    internal suspend fun handleSyncTimeoutAfterBusy(priorSync: CurrentSync) {
        var timedOut = false
        // The lambda may run again if another thread changes the reference first, so every branch
        // resets timedOut and only the final run's value counts.
        currentSync.updateAndGet { sync ->
            when {
                sync == null -> {
                    timedOut = false
                    sync
                }
                // A different traceId means a newer sync took over; that sync is left in place and
                // not timed out.
                sync.traceId != priorSync.traceId -> {
                    logger.debug("Sync $priorSync replaced by $sync; ignoring")
                    timedOut = false
                    sync
                }
                sync.runningState is CurrentSync.RunningState.Ongoing -> {
                    logger.debug("Sync $priorSync is no longer blocked; not timing out.")
                    timedOut = false
                    sync
                }
                else -> {
                    logger.error("No longer waiting for response on fitness data sync: $sync")
                    timedOut = true
                    // Clearing the reference lets the next updateSyncStatus start a fresh sync.
                    null
                }
            }
        }
        // These steps run after the swap succeeds, so only the call that cleared this sync
        // reports, uploads and releases its waiter.
        if (timedOut) {
            recordMetricsForBusyNeverRecovered()
            reportFailedSync(priorSync.traceId, priorSync.syncStartTimeMillis)
            fitnessDataUploader.startProcessing(
                UploaderContext.Sync(priorSync.traceId, priorSync.triggers)
            )
            // The waiter is completed last, after the failure is reported and upload processing
            // has started.
            priorSync.waiter.complete(Unit)
        }
    }

    //
    // Internal
    //

    private val logger: PlainLogger
    private val fitnessDataUploader: FitnessDataUploader
    private val currentSync: AtomicReference<CurrentSync?>

    internal fun updateSyncStatus(
        trigger: SyncTrigger,
        startTime: Long,
    ): SyncStatus {
        lateinit var syncStatus: SyncStatus

        // The lambda may be retried on contention, so syncStatus is reassigned in every branch and
        // the logging and metric calls can repeat.
        currentSync.updateAndGet { sync ->
            when {
                sync == null -> {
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
                    // Triggers are appended in arrival order and duplicates are kept.
                    val newSync = sync.copy(triggers = sync.triggers + listOf(trigger))
                    syncStatus = SyncStatus.Existing(newSync)
                    newSync
                }

                sync.runningState is CurrentSync.RunningState.Blocked -> {
                    if (trigger == SyncTrigger.BACKGROUND) {
                        // For background sync, record the recovery metric and begin a sync immediately.
                        val recoveredSync = sync.copy(
                            triggers = sync.triggers + listOf(trigger),
                            runningState = CurrentSync.RunningState.Ongoing,
                        )
                        // Elapsed time is measured from this call's startTime, e.g. now 5000 and
                        // startTime 2000 give 3000.0.
                        recordMetricsForBusyRecovered((System.currentTimeMillis() - startTime).toDouble())
                        // isFresh is false because this reuses the blocked sync's traceId and
                        // triggers.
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
        return syncStatus
    }

}
