/*
 * Discovery result holding device details plus capability names, empty by default.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

data class ReportDiscoveryOutput(
    val deviceDetails: DeviceDetails?,
    val capabilities: Set<String>? = setOf()
)
