/*
 * Holds one pose-tracking session summary as a Jackson-bound record, with each JSON key set by its
 * @JsonProperty.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.pose

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every field except invocationAttempts is nullable, so lists, version and results can be bound as
 * null.
 */
data class PoseResultsInfo @JsonCreator constructor(
    @JsonProperty("app_session_id") val sessionId: String?,
    @JsonProperty("app_exercise_id") val exerciseId: String?,
    @JsonProperty("run_attempts") val invocationAttempts: Int,
    @JsonProperty("dropped_frame_ids") val droppedFrameIds: List<String>?,
    @JsonProperty("failed_frame_ids") val failedFrameIds: List<String>?,
    @JsonProperty("version") val version: PoseVersionInfo?,
    @JsonProperty("results") val results: List<PoseInvocationInfo>?
)
