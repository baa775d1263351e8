/*
 * Suspending store for one last-known DeviceDetails, which can be read (null when absent),
 * replaced or cleared.
 */
package com.amazon.wellness.deviceinfo

interface DeviceDetailsPersistor {
    suspend fun getLastKnownDeviceDetails(): DeviceDetails?
    suspend fun storeDeviceDetails(info: DeviceDetails)
    suspend fun clear()
}
