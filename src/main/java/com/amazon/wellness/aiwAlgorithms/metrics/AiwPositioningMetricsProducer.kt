/*
 * Builds positioning-session metrics using only the pose-estimation tracker and the orchestrator
 * execution tracker. It throws AiwRuntimeError when the tracker is missing or when no successful
 * inference was recorded. Latency here is pose latency alone, averaged over the frames the
 * orchestrator processed.
 */
package com.amazon.wellness.aiwAlgorithms.metrics

import com.amazon.wellness.aiwAlgorithms.algorithms.CalcName
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorSession
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumStatus
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError

class AiwPositioningMetricsProducer: AiwAlgoMetricsProducer() {
    override fun getMetrics(sessionInfo: OrchestratorSession): AiwAlgoMetrics {
        val poseCalcTracker = sessionInfo.calcNameToTracker[CalcName.PoseEstimation]
            ?: throw AiwRuntimeError("Cannot find stats for ${CalcName.PoseEstimation}")
        val totalEligible = poseCalcTracker.totalCalls
        val totalForPose = poseCalcTracker.getStatusNum(ProcessedDatumStatus.Success)
        val totalErroredPose = poseCalcTracker.getStatusNum(ProcessedDatumStatus.Error)
        val droppedFramesPose = poseCalcTracker.getStatusNum(ProcessedDatumStatus.Dropped)
        if(totalEligible <= 0 || totalForPose <= 0){
            // can't produce any metrics without at least one successful inference
            throw AiwRuntimeError("Cannot infer orchestrator metrics, [total=$totalEligible,successful=$totalForPose]")
        }

        val poseMetrics = getCalculatorMetrics(poseCalcTracker)

        // For example, 50 eligible calls with 2 dropped give 1 - 2/50 = 0.96.
        val poseDroppedRate = 1.0 - droppedFramesPose.toDouble() / totalEligible.toDouble()
        // For example, 45 successes and 5 errors give 45 / 50 = 0.9.
        val repSuccessRate = totalForPose.toDouble() / (totalForPose + totalErroredPose).toDouble()

        var totalLatency = 0L
        poseCalcTracker.processedDataHistory.forEach{ totalLatency += it.latencyMs }
        // Every history entry is included regardless of status, and the divisor is the execution
        // tracker's frame count, not the pose call count.
        val averageLatency = totalLatency.toDouble() / sessionInfo.orchestratorExecutionTracker.totalFramesProcessed
        val averageFrameProcessTime = sessionInfo.orchestratorExecutionTracker.totalProcessTime.toDouble() / sessionInfo.orchestratorExecutionTracker.totalFramesProcessed
        val overhead = averageFrameProcessTime - averageLatency

        val orchestratorMetrics = AiwAlgoOrchestratorMetrics(totalEligible, averageLatency,
            averageFrameProcessTime, overhead,
            poseDroppedRate, repSuccessRate)
        val calcMetrics = hashMapOf(CalcName.PoseEstimation to poseMetrics)
        return AiwAlgoMetrics(orchestratorMetrics, calcMetrics)
    }
}
