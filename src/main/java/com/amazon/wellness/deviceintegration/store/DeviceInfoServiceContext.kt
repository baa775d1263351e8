package com.amazon.wellness.deviceintegration.store

import com.amazon.wellness.deviceintegration.deviceinfo.PersonDeviceAccount
import com.amazon.wellness.deviceintegration.deviceinfo.PersonEndpoint

/**
 * Data class containing lists of device accounts and endpoints which are used to refresh data
 * store with the latest attributes.
 */
data class DeviceInfoServiceContext(
    val devices: List<PersonDeviceAccount>,
    val personEndpoints: List<PersonEndpoint>
)
