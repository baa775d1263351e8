/*
 * Suspending store for one last-known DeviceType, which can be read (null when absent), replaced
 * or cleared.
 */
package com.amazon.wellness.deviceinfo

interface DeviceTypePersistor {
    suspend fun getLastKnownDeviceType(): DeviceType?
    suspend fun storeDeviceType(info: DeviceType)
    suspend fun clear()
}
