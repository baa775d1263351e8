package com.amazon.wellness.connectivity.deviceinfo.capabilities

/**
 * A generic interface to describe a device type
 *
 * @property deviceType String identifier for the type of device
 * @property deviceSerialNumber A string uniquely identifying a device. Note that this does not
 * represent a serial number of a physical device. Instead, it represents a unique BTA name of a
 * device associated with a user's account
 */
data class CapabilityAwareDevice(
    val deviceType: String,
    val deviceSerialNumber: String
)
