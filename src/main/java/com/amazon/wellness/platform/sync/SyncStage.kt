package com.amazon.wellness.platform.sync

/**
 * Implementations decide which stage states end a stage and which end the whole sync.
 */
interface SyncStage {
    /**
     * End states that indicate the sync process has finished executing. Presence of any of these
     * states indicates that the stage is terminal.
     */
    val terminalStates: Set<StageState>

    /**
     * Subset of end states that indicate the sync has finished _successfully_. All stages must be in one of these end
     * states to indicate that a sync has finished successfully.
     */
    val syncTerminationStates: Set<StageState>

    /**
     * Name used to identify the stage.
     */
    val stageName: String
}
