package com.amazon.wellness.featuregate

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Null fields are omitted from the serialized request instead of being sent as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class FeatureGatingServiceRequest(
    // Axle DNA Map token for the feature treatment requests
    @JsonProperty("map") val mapToken: String?,

    // Feature identifiers to for treatment requests
    @JsonProperty("FeatureIds") val features: Set<String>?,

    // Client version to help identify the targeted version of the service
    @JsonProperty("ClientVersion") val appVersion: String?,
)
