/*
 * Holds a device's type, firmware version and source; Jackson writes them under the keys
 * DeviceType, FirmwareVersion and Source.
 */
package com.amazon.wellness.deviceinfo

import com.fasterxml.jackson.annotation.JsonProperty

data class DeviceDetails(
    @JsonProperty("DeviceType")
    val deviceType: String?,
    @JsonProperty("FirmwareVersion")
    val firmwareVersion: String?,
    @JsonProperty("Source")
    val source: String?
)
