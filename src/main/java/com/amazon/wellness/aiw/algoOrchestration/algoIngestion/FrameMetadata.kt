/*
 * Holds one frame's id and its offset from the earliest frame, written as frame_id and ts_us.
 */
package com.amazon.wellness.aiw.algoOrchestration.algoIngestion

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class FrameMetadata @JsonCreator constructor(
    @JsonProperty(value = "frame_id")val frameId: String?,
    @JsonProperty(value = "ts_us")val frameTsMicro: Long
)
