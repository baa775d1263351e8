/*
 * Links a person id to a device account as read from JSON; null fields are dropped when written.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class PersonDeviceAccount(
    @JsonProperty("personId") val personId: String?,
    @JsonProperty("deviceAccount") val deviceAccount: DeviceAccount?
)
