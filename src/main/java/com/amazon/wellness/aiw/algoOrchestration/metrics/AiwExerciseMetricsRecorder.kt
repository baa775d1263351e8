/*
 * Sends end-of-session exercise metrics: the pose, rep count and form error calculators each go
 * through sendCalculatorMetrics under their own event name, then six orchestrator figures are
 * recorded under aiwExerciseOrch. All three calculator entries are looked up before anything is
 * sent, so if any is missing an Exception is thrown and this call sends no metric. Calculator
 * entries other than these three are ignored.
 */
package com.amazon.wellness.aiw.algoOrchestration.metrics

import com.amazon.wellness.aiwAlgorithms.algorithms.CalcName
import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoMetrics
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Collect and send exercise algo orchestration metrics(e.g. success rate, execution time, pass
 * through rate etc) generated at the end of algo session per algo calculator and for the
 * orchestrator
 */
private const val orchestratorMethodName = "aiwExerciseOrch"
/**
 * One event name per calculator keeps each calculator's metrics apart on the service; the
 * positioning recorder uses its own name for pose data.
 */
private const val exercisePoseMethodName = "aiwExercisePose"
private const val exerciseRepsMethodName = "aiwExerciseReps"
private const val exerciseErrorDetectionMethodName = "aiwExerciseErrorDetection"
private const val TAG = "AiwExerciseMetricsRecorder"

class AiwExerciseMetricsRecorder(workoutMode: String,
                                 reactContext: ReactApplicationContext
) : AiwAlgoMetricsRecorder(workoutMode, reactContext) {
    /**
     * A complete call emits thirty-six events: ten for each of the three calculators plus six for
     * the orchestrator.
     */
    override fun sendMetrics(metrics: AiwAlgoMetrics) {
        AxleLog.info(TAG, "Send exercise algo orchestration session metrics")
        val poseMetrics =
            metrics.calcNameToMetrics[CalcName.PoseEstimation]
                ?: throw Exception("${CalcName.PoseEstimation} is not found, cannot send metrics")
        val repsMetrics =
            metrics.calcNameToMetrics[CalcName.RepCount]
                ?: throw Exception("${CalcName.RepCount} is not found, cannot send metrics")
        val formErrorMetrics =
            metrics.calcNameToMetrics[CalcName.FormErrors]
                ?: throw Exception("${CalcName.FormErrors} is not found, cannot send metrics")
        sendCalculatorMetrics(poseMetrics, exercisePoseMethodName)
        sendCalculatorMetrics(repsMetrics, exerciseRepsMethodName)
        sendCalculatorMetrics(formErrorMetrics, exerciseErrorDetectionMethodName)

        val orchestratorMetrics = metrics.orchestratorMetrics
        AxleLog.debug(
            TAG,
            "Num of exercise algo processed frames ${orchestratorMetrics.invocationAttempts}, " +
                "Exercise algo pass through rate ${orchestratorMetrics.passThroughRate}," +
                "Exercise algo success rate ${orchestratorMetrics.successRate}," +
                "Exercise avg frame process time ${orchestratorMetrics.avgFrameProcessTime}," +
                "Exercise time overhead ${orchestratorMetrics.timeOverhead}," +
                "Exercise avg latency ${orchestratorMetrics.avgLatencyMs}"
        )
        // invocationAttempts is an Int, converted to Double because recordCounter takes only
        // Double; it is reported as ProcessedFrames.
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
        // Every orchestrator value, average latency included, goes out as a counter through
        // recordCounter, unlike the calculator ExecutionTime, which sendCalculatorMetrics records
        // as a timer.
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
