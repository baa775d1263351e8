package com.amazon.sentiment.metrics

import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncStage
import com.amazon.wellness.platform.sync.SyncStageEnumerator

/**
 * Stages of a sync segment that are individually reported as part of PMET metrics.
 *
 * @param terminalStates States that will end this stage and indicate the stage is complete and
 * ready for reporting.
 * @param syncTerminationStates States of this stage that end the whole sync.
 */
enum class VbmSyncStage(
    override val stageName: String,
    override val terminalStates: Set<StageState> = defaultTerminalStates,
    override val syncTerminationStates: Set<StageState> = defaultSyncTerminationStates,
) : SyncStage {
    /**
     * Unlike the other stages, a COMPLETE_WITH_ERROR manifest download also ends the sync.
     */
    DOWNLOAD_MANIFEST(
        stageName = "DownloadManifest",
        syncTerminationStates =
            defaultSyncTerminationStates +
                // COMPLETE_WITH_ERROR also ends the sync for this stage
                setOf(StageState.COMPLETE_WITH_ERROR),
    ),
    DOWNLOAD_AUDIO(
        stageName = "DownloadAudio",
    ),
    PROCESS_AUDIO(
        stageName = "ProcessAudio",
    ),
    AGGREGATE_RESULTS(
        stageName = "AggregateResults",
    ),
    /**
     * Stages without overrides use the default terminal and sync-termination sets.
     */
    ;

    companion object : SyncStageEnumerator<VbmSyncStage> {
        /**
         * Listed in declaration order, the order the stages are defined in.
         */
        override val allStages: List<VbmSyncStage> = values().asList()
    }
}
