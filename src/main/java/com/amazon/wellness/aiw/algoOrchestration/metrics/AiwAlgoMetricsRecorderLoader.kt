/*
 * Chooses the recorder subclass for an orchestrator type passed as a string: the positioning
 * recorder for PersonDetection, the exercise recorder for both exercise types, and an Exception
 * for anything else.
 */
package com.amazon.wellness.aiw.algoOrchestration.metrics

import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.OrchestratorType
import com.facebook.react.bridge.ReactApplicationContext

class AiwAlgoMetricsRecorderLoader {
    companion object {
        @Throws(Exception::class)
        fun getMetricsRecorder(
            orchestratorType: String,
            workoutMode: String,
            reactContext: ReactApplicationContext
        ): AiwAlgoMetricsRecorder {
            // The match is exact and case-sensitive against the enum's toString, so a differently
            // cased name falls through to the Exception.
            if (orchestratorType == OrchestratorType.PersonDetection.toString()) {
                return AiwPositioningMetricsRecorder(workoutMode, reactContext)
            } else if (orchestratorType == OrchestratorType.AIExercise.toString() ||
                orchestratorType == OrchestratorType.AIExerciseWithFormError.toString()
            ) {
                return AiwExerciseMetricsRecorder(workoutMode, reactContext)
            } else {
                throw Exception("Metrics recorder is not supported for $orchestratorType");
            }
        }
    }
}
