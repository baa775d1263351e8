/*
 * Jackson-mapped pair of a model hash and a version, serialized under the keys model_hash and
 * version.
 */
package com.amazon.wellness.aiwAlgorithms.trackers

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

class AlgoVersionInfo @JsonCreator constructor(
    @JsonProperty("model_hash") val modelHash: String,
    @JsonProperty("version") val modelVersion: String
) {

}
