/*
 * Holds one feature's identifier and treatment, read from JSON with capitalized keys, ignoring
 * unknown fields.
 */
package com.amazon.wellness.platform.featuregating

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class FeatureTreatment(
    @JsonProperty("FeatureId") val featureId: String,
    @JsonProperty("Treatment") val treatment: String
)
