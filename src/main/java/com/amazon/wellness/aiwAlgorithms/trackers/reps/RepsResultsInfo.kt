/*
 * Describes the outcome of a reps-tracking run as a record that Jackson builds through its
 * annotated constructor. It covers the owning session and exercise, the attempt count, which
 * frames were dropped or failed, the algorithm version, and the per-invocation results behind the
 * total rep count.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.reps

import com.amazon.wellness.aiwAlgorithms.trackers.AlgoVersionInfo
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class RepsResultsInfo @JsonCreator constructor(
    @JsonProperty("app_session_id")
    val sessionId: String?,

    @JsonProperty("app_exercise_id")
    val exerciseId: String?,

    @JsonProperty("run_attempts")
    val invocationAttempts: Int,

    @JsonProperty("dropped_frame_ids")
    val droppedFrameIds: List<String>?,

    @JsonProperty("failed_frame_ids")
    val failedFrameIds: List<String>?,

    @JsonProperty("version")
    val version: AlgoVersionInfo?,

    @JsonProperty("results")
    val results: List<RepsInvocationInfo>?,

    @JsonProperty("total_rep_count")
    val totalRepCount: Int,
)
