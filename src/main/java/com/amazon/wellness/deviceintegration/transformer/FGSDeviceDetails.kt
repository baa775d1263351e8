package com.amazon.wellness.deviceintegration.transformer

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The device details model.
 *
 * @property deviceType From device details: DeviceType
 * @property firmwareVersion From device details: FirmwareVersion
 * @property source From device details: Source
 */
data class FGSDeviceDetails(
    @JsonProperty("DeviceType")
    val deviceType: String?,
    @JsonProperty("FirmwareVersion")
    val firmwareVersion: String?,
    @JsonProperty("Source")
    val source: String?
)
