/*
 * Wraps the JSON endpoints array as personEndpoints; a missing array leaves the list null, not
 * empty.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class ListEndpointsAndCapabilitiesResponse(
    @JsonProperty("endpoints") val personEndpoints: List<PersonEndpoint>?
)
