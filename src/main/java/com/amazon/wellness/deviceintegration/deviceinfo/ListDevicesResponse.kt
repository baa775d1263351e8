/*
 * Wraps the devices array of a response, each entry pairing a person with a device account.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class ListDevicesResponse(
    @JsonProperty("devices") val devices: List<PersonDeviceAccount>?
)
