/*
 * Receives exercise events; only rep counting must be implemented, the other two default to doing
 * nothing.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise

interface AiwExerciseCallback {

    fun onRepetitionCountRun(isRep: Boolean)

    fun onFormErrorDetected(formErrorsInfo: FormErrorsDataEvent) {}

    fun onPersonDetectionRun(isDetected: Boolean, durationOutOfFrameMs: Long) {}
}
