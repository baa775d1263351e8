/*
 * Describes one endpoint lookup, defaulting to version v2 and owner ~caller.
 */
package com.amazon.wellness.connectivity.deviceAccess

data class DeviceAccessAPIEndpointRequest(
    val deviceType: String,
    val serialNumber: String,
    val expand: List<Feature>,
    val version: String = "v2",
    val owner: String = "~caller"
)
