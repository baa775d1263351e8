package com.amazon.wellness.platform.featuregating

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Response from FeatureGating service
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class FeatureGatingServiceResponse(
    @JsonProperty("FeatureTreatments")
    val features: Set<FeatureTreatment>
)
