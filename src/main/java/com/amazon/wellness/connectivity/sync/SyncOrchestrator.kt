package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.platform.sync.SyncTrigger

/**
 * Entry point for initiating syncs.
 */
interface SyncOrchestrator {
    /**
     * Initiates a sync for the provided [SyncTrigger].
     */
    suspend fun initiateSync(trigger: SyncTrigger): String
}
