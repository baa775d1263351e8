package com.amazon.wellness.deviceintegration.deviceinfo

import java.util.Date

/**
 * Describes the details of a particular device. Note that these fields may be null.
 * @property[deviceAccountId] The account id of this device.
 * @property[deviceSoftwareVersion] A string identifying the software version of the device, if known
 * @property[lastTimeRegistered] The [Date] when this device was last registered.
 */
data class DeviceDetails(
    val deviceAccountId: String?,
    val deviceSoftwareVersion: String?,
    val lastTimeRegistered: Date?,
)
