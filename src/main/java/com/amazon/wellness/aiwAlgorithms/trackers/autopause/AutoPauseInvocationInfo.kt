/*
 * One successful auto-pause invocation as a JSON row. The tracker fills latency in microseconds
 * and takes timestamp from the datum's start time via nanoToMicroSeconds, not from inputTimestamp.
 * The prediction's scores, flags and class sit alongside.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.autopause

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class AutoPauseInvocationInfo @JsonCreator constructor(
    @JsonProperty("id") val id: String,
    @JsonProperty("timestamp") val timestamp: Long,
    @JsonProperty("latency") val latencyMicro: Long,
    @JsonProperty("inside_score") val insideScore: Double,
    @JsonProperty("inside_flag") val insideFlag: Boolean,
    @JsonProperty("too_close_score") val tooCloseScore: Double,
    @JsonProperty("too_close_flag") val tooCloseFlag: Boolean,
    @JsonProperty("class") val predictedClass: Int,
)
