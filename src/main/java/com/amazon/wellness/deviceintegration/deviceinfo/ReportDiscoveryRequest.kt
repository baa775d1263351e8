package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 *  Internal Report Discovery request object format to make the Device Info Service request
 *  @property deviceIdentifier Describe the Device being discovered
 *  @property debug Describes if the optional debug capabilities are requested
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
internal data class ReportDiscoveryRequest constructor(

    // Identifier of the device which is to be discovered
    @JsonProperty("deviceIdentifier")
    val deviceIdentifier: ServerDeviceIdentifier?,

    // If the optional debug capabilities are requested
    @JsonProperty("debug")
    val debug: Boolean
)
