/*
 * Forwards exercise-algorithm results to the React Native side as named events, each with a small
 * map payload built from the callback arguments: rep detection, person detection with out-of-frame
 * duration, and form errors. Form error data is serialized to a JSON string with the shared
 * Jackson mapper before it is sent. A failure there is logged and not thrown back to the caller.
 */
package com.amazon.wellness.aiw.algoOrchestration

import com.amazon.wellness.aiw.utils.TaggedAxleLogger
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise.AiwExerciseCallback
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise.FormErrorsDataEvent
import com.facebook.react.bridge.ReactApplicationContext
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

class ExerciseOrchestratorCallback(var reactContext: ReactApplicationContext):
    AiwExerciseCallback {
    companion object {
        /**
         * One mapper shared by all instances of this class, used only for form-error payloads.
         */
        val mapper = jacksonObjectMapper()
        private val logger = TaggedAxleLogger("AiwExerciseOrchestratorCallback")
    }

    override fun onRepetitionCountRun(isRep: Boolean) {
        sendEvent(AlgoOrchestrationEventType.REP_DETECTION.toString(), mapOf(Pair("isRepDetected", isRep)), reactContext)
    }

    override fun onPersonDetectionRun(isDetected: Boolean, durationOutOfFrameMs: Long) {
        // The payload key is spelled "durationOutOfFrameMS", with a capital S, so receivers must
        // match that casing.
        sendEvent(
            AlgoOrchestrationEventType.PERSON_DETECTION.toString(),
            mapOf(
                Pair("isPersonDetected", isDetected),
                Pair("durationOutOfFrameMS", durationOutOfFrameMs)
            ),
            reactContext
        )
    }

    override fun onFormErrorDetected(formErrorsInfo: FormErrorsDataEvent) {
        try {
            val formErrorEventValue = mapper.writeValueAsString(formErrorsInfo)
            sendEvent(
                AlgoOrchestrationEventType.FORM_ERRORS.toString(),
                mapOf("formErrors" to formErrorEventValue),
                reactContext
            )
        } catch (e: Exception) {
            // The catch covers both writeValueAsString and sendEvent, so a failure in either drops
            // this event.
            logger.error("Failed to send event, [error=$e]")
        }
    }
}
