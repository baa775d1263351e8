/*
 * Collects form-errors inference contexts during an exercise run and turns them into a JSON
 * results document. Contexts are appended with addFormErrorsResults; getJson calls getJsonObject,
 * which reads session and recording fields from a params map, expands each stored context into one
 * entry per form error of the exercise, and serializes the result with a shared Jackson mapper.
 * Stored contexts remain until clean empties them and resets the base tracker state.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.formerrors

import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.errordetection.EXERCISE_NAME_TO_ERRORS_MAPPING
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.TaggedLogger
import com.amazon.wellness.aiwAlgorithms.trackers.AlgoVersionInfo
import com.amazon.wellness.aiwAlgorithms.trackers.CalcInvocationTracker
import com.amazon.wellness.aiwAlgorithms.trackers.CalcVersion
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError
import com.amazon.wellness.aiwAlgorithms.utils.nanoToMicroSeconds
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

class FormErrorsInvocationTracker(
    calcVersion: CalcVersion,
    lineage: String = ""
) : CalcInvocationTracker(calcVersion, lineage) {

    /**
     * Contexts are kept in arrival order, and that order sets the order of sublists in the output.
     */
    private val formErrorsInvocations: MutableList<FormErrorsInvocationContext> = ArrayList()
    fun addFormErrorsResults(result: FormErrorsInvocationContext) {
        formErrorsInvocations.add(result)
    }

    fun clean() {
        formErrorsInvocations.clear()
        cleanState()
    }

    fun generateFormErrorsInvocationInfo(
        exerciseAlgoName: String
    ): List<List<FormErrorsInvocationInfo>> {
        // Create a list of list of FormErrorsInvocationInfo where each sublist holds the
        // FormErrorsInvocationInfo of one tracked invocation
        val exerciseFormErrors = EXERCISE_NAME_TO_ERRORS_MAPPING[exerciseAlgoName]
             ?: throw Exception("Key $exerciseAlgoName does not exist in the map")
        // The mapping lists the exercise's error names in a fixed order, and index i of each
        // event's severity and probability arrays is read as the i-th name's values.
        val numFormErrors = exerciseFormErrors.size
        val outputList: MutableList<List<FormErrorsInvocationInfo>> = ArrayList()

        // Example: an exercise with 3 error names and 2 stored contexts yields 2 sublists of 3
        // entries each, while no stored contexts yield an empty list.
        for (invocation in formErrorsInvocations) {
            val formErrorInvocationsList: MutableList<FormErrorsInvocationInfo> = ArrayList()
            val errorsEventData = invocation.event
            val numSeverities = errorsEventData.errorSeverities.size
            val numProbabilities = errorsEventData.normalizedProbabilities.size
            // A length mismatch in any context aborts the whole call, so no partial output is
            // returned.
            if (numFormErrors != numSeverities || numFormErrors != numProbabilities) {
                throw AiwRuntimeError(
                    "Not equal size, [formErrors=$numFormErrors,sevs=$numSeverities,probs=$numProbabilities]"
                )
            }
            // Converted once per context and shared by all of its entries.
            val inferenceTimestampUs = nanoToMicroSeconds(invocation.inferenceTimestampNs)
            var i = 0
            for (errorName in exerciseFormErrors) {
                // Every entry of one context shares its frame range and timestamp; the confidences
                // for error i are joined into text, so values 0.2 and 0.8 become "[0.2, 0.8]".
                formErrorInvocationsList.add(
                    FormErrorsInvocationInfo(
                        errorName = errorName,
                        severity = errorsEventData.errorSeverities[i],
                        probability = errorsEventData.normalizedProbabilities[i],
                        startFrame = invocation.startSignalId,
                        endFrame = invocation.endSignalId,
                        inferenceTimestampUs = inferenceTimestampUs,
                        severitiesConfidences = "[${
                            errorsEventData.errorSeveritiesConfidences[i].map {
                                it.toString()}.joinToString(", ")
                        }]"
                    )
                )
                i++
            }
            outputList.add(formErrorInvocationsList)
        }
        return outputList
    }

    fun getJsonObject(params: Map<String, Any>): FormErrorsResultsInfo {
        // Each required value must be present and be a String; a missing key or a value of another
        // type, such as a Long time, throws the same missing-key Exception.
        val sessionId = params[SESSION_ID_KEY] as? String
            ?: throw Exception("Key $SESSION_ID_KEY does not exist in the map")
        val runId = params[EXERCISE_ID_KEY] as? String
            ?: throw Exception("Key $EXERCISE_ID_KEY does not exist in the map")
        val cameraRole = params[CAMERA_ROLE_KEY] as? String
            ?: throw Exception("Key $CAMERA_ROLE_KEY does not exist in the map")
        val exerciseAlgoName = params[EXERCISE_ALGO_NAME_KEY] as? String
            ?: throw Exception("Key $EXERCISE_ALGO_NAME_KEY does not exist in the map")
        val recordingStartTimeUs = params[RECORDING_START_TIME_KEY] as? String
            ?: throw Exception("Key $RECORDING_START_TIME_KEY does not exist in the map")
        val recordingEndTimeUs = params[RECORDING_END_TIME_KEY] as? String
            ?: throw Exception("Key $RECORDING_END_TIME_KEY does not exist in the map")
        // Throws here if the algo name has no entry in the error mapping or any context's array
        // sizes disagree.
        val formErrorsInvocationsInfo: List<List<FormErrorsInvocationInfo>> =
            generateFormErrorsInvocationInfo(exerciseAlgoName)
        val version = AlgoVersionInfo(calcVersion.hash, calcVersion.version)
        // Counts the stored contexts, so it equals the number of sublists built above.
        val invocationAttempts = formErrorsInvocations.size

        return FormErrorsResultsInfo(
            sessionId, runId, recordingStartTimeUs, recordingEndTimeUs, version, exerciseAlgoName,
            cameraRole, invocationAttempts, formErrorsInvocationsInfo
        )
    }

    @Throws(JsonProcessingException::class)
    override fun getJson(params: Map<String, Any>): String {
        val jsonObject = getJsonObject(params)
        val formErrorsInvocationsJson: String = mapper.writeValueAsString(jsonObject)
        return formErrorsInvocationsJson
    }

    companion object {
        /**
         * One mapper built by jacksonObjectMapper, with Kotlin support, is shared by all tracker
         * instances.
         */
        val mapper: ObjectMapper = jacksonObjectMapper()
        val logger = TaggedLogger(AlgoLogger.logger, "AiwFormErrorsInvocationTracker")

        /**
         * Keys that getJsonObject reads from the params map.
         */
        const val CAMERA_ROLE_KEY = "cameraRole"
        const val EXERCISE_ID_KEY = "runId"
        const val EXERCISE_ALGO_NAME_KEY = "exerciseAlgoName"
        const val RECORDING_END_TIME_KEY = "recordingEndTime"
        const val RECORDING_START_TIME_KEY = "recordingStartTime"
        const val SESSION_ID_KEY = "sessionId"
    }
}
