package com.amazon.wellness.platform.sync

/**
 * The order of getAllStages defines how far a sync has advanced.
 */
interface SyncStageEnumerator<S : SyncStage> {
    /**
     * This will be used to evaluate if a sync is complete or not
     *
     * @return The ordered list of sync stages. This cannot be null or empty.
     */
    val allStages: List<S>
}
