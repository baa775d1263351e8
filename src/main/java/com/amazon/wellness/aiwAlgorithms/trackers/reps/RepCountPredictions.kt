/*
 * Carries one frame's rep flag string and its named signal values, serialized under reps_flag_type
 * and signal_type_to_value.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.reps

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

class RepCountPredictions @JsonCreator constructor(
    @JsonProperty("reps_flag_type") val repsCountFlagType: String?,
    @JsonProperty("signal_type_to_value") val signalTypeToSignalValue: Map<String, Float>?
)
