package com.amazon.wellness.connectivity.telemetry.datacollection

import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncStage
import com.amazon.wellness.platform.sync.SyncStageEnumerator

/**
 * The following are the following stages for collecting sensor data from the accessory through to cloud upload.
 *
 * @property stageName The name reported for this step of the data collection pipeline.
 * @property syncTerminationStates any of these states in this stage will terminate
 *  the entire sync collection at the state reported for this stage.
 * @property terminalStates any of these states in this stage are terminal for the stage.
 * A terminal state that is not a syncTerminationState means the next step can occur.
 */
enum class DataCollectionStage(
    override val stageName: String,
    override val syncTerminationStates: Set<StageState>,
    override val terminalStates: Set<StageState>,
) : SyncStage {
    /**
     * NO_DATA and FAILED end the whole sync here, so upload never runs without downloaded data;
     * COMPLETE_WITH_ERROR still lets upload proceed.
     */
    DOWNLOAD_FROM_ACCESSORY(
        "DownloadFromAccessory",
        setOf(
            StageState.NO_DATA,
            StageState.FAILED,
        ),
        setOf(
            StageState.COMPLETE,
            StageState.COMPLETE_WITH_ERROR,
            StageState.FAILED,
            StageState.NO_DATA,
        )
    ),
    /**
     * Same rules as download: NO_DATA or FAILED end the sync at this stage's state.
     */
    UPLOAD_TO_CLOUD(
        "UploadToCloud",
        setOf(
            StageState.NO_DATA,
            StageState.FAILED,
        ),
        setOf(
            StageState.COMPLETE,
            StageState.COMPLETE_WITH_ERROR,
            StageState.FAILED,
            StageState.NO_DATA,
        )
    );

    companion object : SyncStageEnumerator<DataCollectionStage> {
        /**
         * Declaration order defines stage order, so download must stay before upload.
         */
        override val allStages = values().toList()
    }
}
