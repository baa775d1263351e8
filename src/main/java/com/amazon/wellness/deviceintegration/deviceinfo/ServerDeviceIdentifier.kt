/*
 * Pairs a device type with a serial number as JSON fields; either may be null, and null fields are
 * omitted when serialized.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class ServerDeviceIdentifier(
    @JsonProperty(value = "deviceType") val deviceType: String?,
    @JsonProperty(value = "deviceSerialNumber") val deviceSerialNumber: String?
)
