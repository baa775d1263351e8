/*
 * Holds an accessory's device type, name, serial number and firmware version, each of which may be
 * null.
 */
package com.amazon.wellness.connectivity.fitnessData

public data class AccessoryDetails(
    val accessoryDeviceType: String?,
    val accessoryName: String?,
    val accessorySerialNumber: String?,
    val accessoryFirmwareVersion: String?
)
