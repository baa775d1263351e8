package com.amazon.wellness.aiwAlgorithms.algorithms

/**
 * This class is used to track the total execution time of an orchestrator instance and frames processed.
 */
class OrchestratorExecutionTracker {
    var totalProcessTime: Long = 0
    var totalFramesProcessed: Int = 0

    /**
     * Each call counts one frame, so average time per frame is totalProcessTime /
     * totalFramesProcessed.
     */
    fun addExecutionDuration(duration: Long) {
        totalProcessTime += duration
        totalFramesProcessed++
    }
}
