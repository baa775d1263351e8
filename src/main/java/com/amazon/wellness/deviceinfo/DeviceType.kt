/*
 * Wraps a device type string, possibly null, which Jackson writes under the key DeviceType.
 */
package com.amazon.wellness.deviceinfo

import com.fasterxml.jackson.annotation.JsonProperty

data class DeviceType(
    @JsonProperty("DeviceType")
    val deviceType: String?
)
