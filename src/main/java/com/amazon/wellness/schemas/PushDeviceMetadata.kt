/*
 * Groups the device form factor, the software platform and that platform's version string, each
 * marked required in JSON and given no default.
 */
package com.amazon.wellness.schemas

import com.fasterxml.jackson.annotation.JsonProperty

data class PushDeviceMetadata(
    @JsonProperty(required = true)
    val devicePlatformDescription: PushDevicePlatformDescription?,

    @JsonProperty(required = true)
    val softwarePlatform: PushSoftwarePlatform?,

    @JsonProperty(required = true)
    val softwarePlatformVersion: String?
)
