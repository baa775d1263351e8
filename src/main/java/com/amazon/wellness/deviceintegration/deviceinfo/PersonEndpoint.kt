/*
 * Links a person id to one endpoint, read from the JSON keys personId and endpoint.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class PersonEndpoint(
    @JsonProperty("personId") val personId: String?,
    @JsonProperty("endpoint") val endpoint: Endpoint?
)
