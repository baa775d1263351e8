package com.amazon.wellness.platform.sync

/**
 * State of the sync, exposed to clients.
 */
internal data class SyncState<T : SyncStage>(
    val traceId: String,
    val currentState: Map<T, StageState>,
    val completedStages: List<T>,
    val isTerminated: Boolean,
    val syncStartMillis: Long,
    val eventSequence: Int,
    val lastUpdateMillis: Long,
    val idleTimeMillis: Long,
    val triggers: List<SyncTrigger>,
    val accessoryDeviceType: String?,
    val stageEnumerator: SyncStageEnumerator<T>
) {
    /**
     * @return A SyncStateContract object that can be exposed to clients.
     */
    fun mapToContract(): SyncStateContract<T> {
        // Computed once so every branch below checks the same stage.
        val currentStage = currentStage()

        return SyncStateContract<T>(
            traceId = traceId,
            currentStage = currentStage,
            overallStatus = when {
                // Termination checks come first, so a terminated sync never reports PAUSED or
                // ACTIVE.
                isTerminated && currentState.get(currentStage) == StageState.FAILED ->
                    Status.FAILED

                isTerminated && currentState.get(currentStage) == StageState.NO_DATA ->
                    Status.NO_DATA

                // Terminated with any other state on the current stage, including success, maps to
                // TERMINATED.
                isTerminated ->
                    Status.TERMINATED

                // Only a live sync whose furthest stage is waiting maps to PAUSED.
                currentState.get(currentStage) == StageState.DEFERRED ||
                    currentState.get(currentStage) == StageState.AWAITING_RETRY ->
                    Status.PAUSED

                else ->
                    Status.ACTIVE
            },
            eventSequenceNum = eventSequence
        )
    }

    /**
     * @return The current sync stage in this state.
     */
    fun currentStage(): T {
        // Get the furthest advanced stage in the sync. This reverse iterator should find the
        // furthest advanced stage the most efficiently in most use cases
        val allStages = stageEnumerator.allStages
        // Starting at size walks the stages from last to first, so the first match is the furthest
        // stage present.
        val iterator: ListIterator<T> = allStages.listIterator(allStages.size)
        var stage: T? = null
        while (iterator.hasPrevious()) {
            val previousStage = iterator.previous()
            if (currentState.containsKey(previousStage)) {
                stage = previousStage
                break
            }
        }
        // With no stage present in currentState, falls back to the first stage; first() throws if
        // the list is empty.
        return stage ?: stageEnumerator.allStages.first()
    }
}
