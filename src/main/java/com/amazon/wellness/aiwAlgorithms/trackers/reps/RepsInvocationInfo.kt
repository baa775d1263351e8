/*
 * Pairs a processed input's id and timestamp with its rep-count prediction, the per-datum record
 * that RepsInvocationTracker stores and returns.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.reps

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class RepsInvocationInfo @JsonCreator constructor(
    @JsonProperty("id") val id: String?,
    @JsonProperty("timestamp") val timestamp: Long,
    @JsonProperty("reps_data") val repCountPredictionData: RepCountPredictions?
)
