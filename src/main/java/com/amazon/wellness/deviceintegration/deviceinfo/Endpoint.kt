/*
 * Jackson model of one endpoint, reading the JSON key id into endpointId.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Null fields are left out when this object is written back to JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class Endpoint(
    @JsonProperty("id") val endpointId: String?,
    @JsonProperty("capabilities") val capabilities: List<Capability>?,
    @JsonProperty("dmsIdentifier") val dmsIdentifier: DMSIdentifier?
)
