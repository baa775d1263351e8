/*
 * Jackson-mapped report of one exercise's form-error analysis, built through the annotated
 * constructor from snake_case JSON keys; total_reps is the only field that cannot be null.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.formerrors

import com.amazon.wellness.aiwAlgorithms.trackers.AlgoVersionInfo
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class FormErrorsResultsInfo @JsonCreator constructor(
    @JsonProperty("app_session_id") val sessionId: String?,
    @JsonProperty("app_exercise_id") val exerciseId: String?,
    @JsonProperty("exercise_start_time") val exerciseStartTime: String?,
    @JsonProperty("exercise_end_time") val exerciseEndTime: String?,
    @JsonProperty("version") val version: AlgoVersionInfo?,
    @JsonProperty("exercise_name") val exerciseName: String?,
    @JsonProperty("cam_angle") val cameraAngle: String?,
    @JsonProperty("total_reps") val totalRepCount: Int,
    @JsonProperty("rep_data") val results: List<List<FormErrorsInvocationInfo>>?
)
