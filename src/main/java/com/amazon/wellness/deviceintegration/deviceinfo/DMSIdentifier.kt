/*
 * A Jackson-mapped device type and serial number pair. Null fields are left out of serialized
 * JSON.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class DMSIdentifier(
    @JsonProperty("deviceType") val deviceType: String?,
    @JsonProperty("deviceSerialNumber") val deviceSerialNumber: String?,
)
