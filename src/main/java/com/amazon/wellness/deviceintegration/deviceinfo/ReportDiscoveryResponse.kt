/*
 * Wraps one optional device account for JSON, leaving the "device" field out when it is null.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class ReportDiscoveryResponse(@JsonProperty(value = "device") val device: PersonDeviceAccount?)
