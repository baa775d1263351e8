/*
 * One form error from one inference, as Jackson writes it under short JSON keys: severity,
 * probability, frame range, microsecond timestamp and per-severity confidences already formatted
 * as a string.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.formerrors

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class FormErrorsInvocationInfo @JsonCreator constructor(
    @JsonProperty("err_name")
    val errorName: String?,
    @JsonProperty("sev")
    val severity: Int,
    @JsonProperty("bin")
    val probability: Float,
    @JsonProperty("start_frame")
    val startFrame: Int,
    @JsonProperty("end_frame")
    val endFrame: Int,
    @JsonProperty("timestamp")
    val inferenceTimestampUs: Long,
    @JsonProperty("sev_conf")
    val severitiesConfidences: String?
)
