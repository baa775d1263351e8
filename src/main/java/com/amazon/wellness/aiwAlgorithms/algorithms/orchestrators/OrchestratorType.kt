/*
 * Lists the three kinds of algorithm orchestrator that can be selected.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators

enum class OrchestratorType {
    AIExercise,
    AIExerciseWithFormError,
    PersonDetection
}
