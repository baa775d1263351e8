/*
 * A Jackson-mapped capability with type, interface and version fields. Null fields are left out of
 * serialized JSON.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class Capability(
    @JsonProperty("type") val type: String?,
    @JsonProperty("interface") val capabilityInterface: String?,
    @JsonProperty("version") val version: String?,
)
