package com.amazon.wellness.platform.featuregating

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Request to FeatureGating Service
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class FeatureGatingServiceRequest(
    @JsonProperty("map")
    val mapToken: String,
    @JsonProperty("FeatureIds")
    val features: Set<String>,
    @JsonProperty("ClientVersion")
    val appVersion: String
)
