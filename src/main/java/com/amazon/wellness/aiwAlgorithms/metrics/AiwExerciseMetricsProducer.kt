/*
 * Builds exercise-session metrics from an OrchestratorSession, which must hold trackers for pose
 * estimation, rep counting and form errors; if any is missing, AiwRuntimeError is thrown.
 * Per-calculator metrics come from the inherited getCalculatorMetrics. Orchestrator-level figures
 * combine status counts from the pose and rep trackers with the execution tracker's totals. Each
 * frame's latency is the rep latency plus the pose latency for the same inputId. Overhead is the
 * average frame process time minus that latency.
 */
package com.amazon.wellness.aiwAlgorithms.metrics

import com.amazon.wellness.aiwAlgorithms.algorithms.CalcName
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorSession
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.TaggedLogger
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumStatus
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError

private const val LOG_TAG = "AiwExerciseMetricsProducer"
class AiwExerciseMetricsProducer: AiwAlgoMetricsProducer() {
    /**
     * AlgoLogger.logger must already be set when this producer is constructed, otherwise the !!
     * throws.
     */
    private val logger = TaggedLogger(AlgoLogger.logger!!, LOG_TAG)
    override fun getMetrics(sessionInfo: OrchestratorSession): AiwAlgoMetrics {
        val poseCalcTracker = sessionInfo.calcNameToTracker[CalcName.PoseEstimation]
            ?: throw AiwRuntimeError("Cannot find stats for ${CalcName.PoseEstimation}")
        val repCalcTracker = sessionInfo.calcNameToTracker[CalcName.RepCount]
            ?: throw AiwRuntimeError("Cannot find stats for ${CalcName.RepCount}")
        val formErrorTracker = sessionInfo.calcNameToTracker[CalcName.FormErrors]
            ?: throw AiwRuntimeError("Cannot find stats for ${CalcName.FormErrors}")

        val poseMetrics = getCalculatorMetrics(poseCalcTracker)
        val repMetrics = getCalculatorMetrics(repCalcTracker)
        val formMetrics = getCalculatorMetrics(formErrorTracker)

        val totalEligible = poseCalcTracker.totalCalls
        val totalForPose = poseCalcTracker.getStatusNum(ProcessedDatumStatus.Success)
        val totalErroredPose = poseCalcTracker.getStatusNum(ProcessedDatumStatus.Error)
        val droppedFramesPose = poseCalcTracker.getStatusNum(ProcessedDatumStatus.Dropped)
        val droppedFramesReps = repCalcTracker.getStatusNum(ProcessedDatumStatus.Dropped)
        // Dropped rep calls are left out so that this divisor matches the loop below, which skips
        // dropped entries.
        val totalForRep = repCalcTracker.totalCalls - droppedFramesReps

        logger.debug("Exercise num dropped frames, [pose=${droppedFramesPose}, reps=${droppedFramesReps}]")

        val droppedDataHistory = repCalcTracker.processedDataHistory
        // Only rep entries that finished successfully count toward successfulReps.
        val successfulProcessedDataHistory = droppedDataHistory.filter { data -> data.finishStatus == ProcessedDatumStatus.Success }

        // the same input may appear more than once, so each input is only counted once
        val successfulRepProcessedDataHistory = successfulProcessedDataHistory.distinctBy { datum -> datum.inputId }
        val successfulReps = successfulRepProcessedDataHistory.size

        // This is one minus the fraction of frames dropped at either stage, and it is stored as
        // passThroughRate. For example, with 100 eligible frames, 5 pose drops and 3 rep drops,
        // the rate is 1 - 8/100 = 0.92.
        val poseDroppedRate = 1.0 - (droppedFramesPose + droppedFramesReps).toDouble() / totalEligible.toDouble()
        // This is distinct successful rep inputs over pose calls that finished as success or
        // error. For example, 40 / (45 + 5) = 0.8. If both counts are zero, the Double division
        // gives NaN or Infinity rather than throwing.
        val repSuccessRate = successfulReps.toDouble() / (totalForPose + totalErroredPose).toDouble()

        var totalLatency = 0L
        // Pose latency is keyed by inputId. If an inputId repeats, toMap keeps the last entry.
        val poseLatencyFrameInfo = poseCalcTracker.processedDataHistory.map{ nf -> Pair(nf.inputId, nf.latencyMs)}.toMap()
        repCalcTracker.processedDataHistory.forEach{
            if (it.finishStatus == ProcessedDatumStatus.Dropped)
                return@forEach
            // A rep entry with no matching pose latency adds only its own latency.
            totalLatency += it.latencyMs + (poseLatencyFrameInfo[it.inputId] ?: 0)}
        // For example, two non-dropped rep entries at 20 ms each, each with 30 ms of pose latency,
        // give 100 / 2 = 50 ms.
        val averageLatency = totalLatency.toDouble() / totalForRep.toDouble()
        logger.debug("Inference Avg Latency $averageLatency")

        val averageFrameProcessTime = sessionInfo.orchestratorExecutionTracker.totalProcessTime.toDouble() / sessionInfo.orchestratorExecutionTracker.totalFramesProcessed.toDouble()
        // For example, an average frame process time of 65 ms and an averageLatency of 50 ms give
        // an overhead of 15 ms.
        val overhead = averageFrameProcessTime - averageLatency
        logger.debug("Exercise orchestrator overhead: $overhead")

        val orchestratorMetrics = AiwAlgoOrchestratorMetrics(totalEligible, averageLatency,
            averageFrameProcessTime, overhead,
            poseDroppedRate, repSuccessRate)
        val calcMetrics = hashMapOf(CalcName.PoseEstimation to poseMetrics, CalcName.RepCount to repMetrics,
            CalcName.FormErrors to formMetrics)
        return AiwAlgoMetrics(orchestratorMetrics, calcMetrics)
    }
}
