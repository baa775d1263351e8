/*
 * Jackson-mapped record of one pose call as PoseInvocationTracker fills it: a microsecond
 * timestamp and latency, plus one entry per keypoint in each list.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.pose

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class PoseInvocationInfo @JsonCreator constructor(
    @JsonProperty("id") val id: String?,
    @JsonProperty("timestamp") val timestamp: Long,
    @JsonProperty("latency") val latencyMicro: Long,
    @JsonProperty("points_xy_px") val jointCoords: MutableList<LongArray>?,
    @JsonProperty("confidences") val confidences: MutableList<Double>?,
    @JsonProperty("calib_confs") val calibratedConfidences: MutableList<Double>?,
    @JsonProperty("calib_errors") val calibratedErrors: MutableList<Double>?,
    @JsonProperty("extra") val extra: Map<String, String>?
)
