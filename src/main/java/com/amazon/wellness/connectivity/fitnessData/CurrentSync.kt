package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.platform.sync.SyncTrigger

import kotlinx.coroutines.CompletableDeferred

/** Bundles information about the current ongoing sync. */
data class CurrentSync(
    /** The unique identifier for this sync process. */
    val traceId: String,

    /** The triggers that caused this sync process to begin. */
    val triggers: List<SyncTrigger>,

    /** The unix epoch time in milliseconds when this sync process began. */
    val syncStartTimeMillis: Long,

    /** The waiter, which will be notified at the end of this sync
     * process, to indicate that a new sync process should begin if any
     * new trigger arrived. */
    val waiter: CompletableDeferred<Unit>,

    /** The state of this process, ongoing or blocked, etc. */
    val runningState: RunningState = RunningState.Ongoing
) {
    /**
     * The sealed class that identifies the running state of a sync process.
     */
    sealed class RunningState {
        /** Identifies a sync process that is currently running. */
        object Ongoing : RunningState()

        /** Identifies a sync process that is currently blocked. */
        class Blocked(val since: Long) : RunningState()
    }
}
