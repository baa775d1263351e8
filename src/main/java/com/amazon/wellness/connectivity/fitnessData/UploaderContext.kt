package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.platform.sync.SyncTrigger

/**
 * A class containing some important information for the overall UploadFitnessDataHandler
 * through the entirety of an upload attempt.
 */
sealed class UploaderContext {
    /**
     * Context information for a sync/nightly upload attempt.
     *
     * @param traceId The id of the sync request.
     * @param triggers The triggers that caused the sync request.
     */
    data class Sync(
        val traceId: String?,
        val triggers: List<SyncTrigger>,
    ) : UploaderContext()

    /**
     * Context information for an upload attempt due to an expired previous upload.
     */
    object Retry : UploaderContext()
}
