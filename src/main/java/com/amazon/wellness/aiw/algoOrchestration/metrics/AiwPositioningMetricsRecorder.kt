/*
 * Sends end-of-session positioning metrics: only the pose estimation calculator is required and
 * sent, under aiwPositioningPose, followed by six orchestrator figures under aiwPositioningOrch.
 * If the pose entry is missing, an Exception is thrown before any event is sent; any other
 * calculator entries are ignored. A complete call emits sixteen events, ten for the pose
 * calculator and six for the orchestrator.
 */
package com.amazon.wellness.aiw.algoOrchestration.metrics

import com.amazon.wellness.aiwAlgorithms.algorithms.CalcName
import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoMetrics
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Collect and send positioning algo orchestration metrics(e.g. success rate, execution time, pass
 * through rate etc) generated at the end of algo session per algo calculator and for the
 * orchestrator
 */
private const val orchestratorMethodName = "aiwPositioningOrch"
/**
 * Differs from the exercise recorder's pose event name, so pose metrics from the two orchestrators
 * are kept apart on the service.
 */
private const val positioningPoseMethodName = "aiwPositioningPose"
private const val TAG = "AiwPositioningMetricsRecorder"

class AiwPositioningMetricsRecorder(
    workoutMode: String,
    reactContext: ReactApplicationContext
) : AiwAlgoMetricsRecorder(workoutMode, reactContext) {
    override fun sendMetrics(metrics: AiwAlgoMetrics) {
        AxleLog.info(TAG, "Send positioning algo orchestration session metrics")
        val poseMetrics =
            metrics.calcNameToMetrics[CalcName.PoseEstimation]
                ?: throw Exception("${CalcName.PoseEstimation} is not found, cannot send metrics")
        sendCalculatorMetrics(poseMetrics, positioningPoseMethodName)

        val orchestratorMetrics = metrics.orchestratorMetrics
        AxleLog.debug(
            TAG,
            "Num of positioning algo processed frames ${orchestratorMetrics.invocationAttempts}, " +
                "Positioning algo pass through rate ${orchestratorMetrics.passThroughRate}," +
                "Positioning algo success rate ${orchestratorMetrics.successRate}," +
                "Positioning avg latency ${orchestratorMetrics.avgLatencyMs}," +
                "Positioning avg frame process time ${orchestratorMetrics.avgFrameProcessTime}," +
                "Positioning time overhead ${orchestratorMetrics.timeOverhead}"
        )
        // ProcessedFrames is the Int invocationAttempts converted to Double, since recordCounter
        // takes only Double values.
        recordCounter(
            orchestratorMethodName,
            AiwAlgoOrchestratorMetricType.ProcessedFrames.toString(),
            orchestratorMetrics.invocationAttempts.toDouble()
        )
        recordCounter(
            orchestratorMethodName,
            AiwAlgoOrchestratorMetricType.PassThroughRate.toString(),
            orchestratorMetrics.passThroughRate
        )
        recordCounter(
            orchestratorMethodName,
            AiwAlgoOrchestratorMetricType.SuccessRate.toString(),
            orchestratorMetrics.successRate
        )
        // Average latency is recorded here as a counter, not as the timer that
        // sendCalculatorMetrics uses for calculator ExecutionTime; the six orchestrator metric
        // names match the exercise recorder's, so the two differ only by event name.
        recordCounter(
            orchestratorMethodName,
            AiwAlgoOrchestratorMetricType.ExecutionTime.toString(),
            orchestratorMetrics.avgLatencyMs
        )

        recordCounter(
            orchestratorMethodName,
            AiwAlgoOrchestratorMetricType.FrameProcessTime.toString(),
            orchestratorMetrics.avgFrameProcessTime
        )

        recordCounter(
            orchestratorMethodName,
            AiwAlgoOrchestratorMetricType.TimeOverhead.toString(),
            orchestratorMetrics.timeOverhead
        )
    }
}
