package com.amazon.wellness.aiwAlgorithms.trackers.autopause

import com.amazon.wellness.aiwAlgorithms.trackers.AlgoVersionInfo
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

// Parsed autopause results of one exercise run
data class AutoPauseResultsInfo @JsonCreator constructor(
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
    val results: List<AutoPauseInvocationInfo>?,
)
