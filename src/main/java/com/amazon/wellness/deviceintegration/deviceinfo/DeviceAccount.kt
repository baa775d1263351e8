/*
 * Holds one device's account record for Jackson JSON binding, with each property mapped to the
 * JSON key of the same name.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.Date

/**
 * Null properties are left out of serialized JSON instead of being written as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class DeviceAccount(
    @JsonProperty("deviceAccountId")
    val deviceAccountId: String?,
    @JsonProperty("deviceType")
    val deviceType: String?,
    @JsonProperty("deviceSerialNumber")
    val deviceSerialNumber: String?,
    @JsonProperty("deviceSoftwareVersion")
    val deviceSoftwareVersion: String?,
    @JsonProperty("lastTimeRegistered")
    val lastTimeRegistered: Date?,
)
