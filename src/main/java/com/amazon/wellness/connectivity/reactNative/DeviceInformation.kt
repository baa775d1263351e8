/*
 * Carries a device's name, type, battery readings and presence; only batteryLevel and batteryScale
 * are non-null.
 */
package com.amazon.wellness.connectivity.reactNative

internal data class DeviceInformation(
    val name: String?,
    val serialNumber: String?,
    val deviceType: String?,
    val batteryLevel: Int,
    val batteryScale: Int,
    val batteryStatus: String?,
    val devicePresence: String?
)
