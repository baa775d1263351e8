package com.amazon.wellness.connectivity.datacollection

import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncStage
import com.amazon.wellness.platform.sync.SyncStageEnumerator

/**
 * DataCollectionStage contains the sequence of sync stages used during the data collection & upload
 * process, along with the following state meta-data for each stage:
 * - syncTerminationStates and terminalStates are used to determine when a stage is terminal, and if
 *   sync should terminate after that stage.
 */
enum class DataCollectionStage(
    override val stageName: String,
    override val syncTerminationStates: Set<StageState>,
    override val terminalStates: Set<StageState>
) : SyncStage {

    /**
     * Runs before UPLOAD_TO_CLOUD because allStages follows declaration order. Reordering the
     * entries reorders the sync.
     */
    DOWNLOAD_FROM_ACCESSORY(
        stageName = "DownloadFromAccessory",
        syncTerminationStates = setOf(
            StageState.NO_DATA,
            StageState.FAILED
        ),
        terminalStates = setOf(
            StageState.COMPLETE,
            StageState.COMPLETE_WITH_ERROR,
            StageState.FAILED,
            StageState.NO_DATA
        )
    ),
    UPLOAD_TO_CLOUD(
        stageName = "UploadToCloud",
        syncTerminationStates = setOf(
            StageState.NO_DATA,
            StageState.FAILED
        ),
        terminalStates = setOf(
            StageState.COMPLETE,
            StageState.COMPLETE_WITH_ERROR,
            StageState.FAILED,
            StageState.NO_DATA
        )
    );

    companion object : SyncStageEnumerator<DataCollectionStage> {
        /**
         * Built from values(), so adding an entry adds a stage automatically, in the position
         * where it is declared.
         */
        override val allStages: List<DataCollectionStage> = DataCollectionStage.values().toList()
    }
}
