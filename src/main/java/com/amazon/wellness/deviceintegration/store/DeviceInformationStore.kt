package com.amazon.wellness.deviceintegration.store

import com.amazon.wellness.deviceintegration.deviceinfo.DeviceDetails
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceIdentifier

/**
 * Repository to store and retrieve device information.
 */
interface DeviceInformationStore {
    /**
     * Retrieve capabilities of devices stored in the store.
     * @param deviceId the [DeviceIdentifier] of the device whose capability needs to be retrieved.
     */
    suspend fun getDeviceCapabilities(deviceId: DeviceIdentifier): Set<String>

    /**
     * Retrieve [DeviceDetails] for a particular [DeviceIdentifier].
     *
     * @param deviceId the [DeviceIdentifier] of the device whose information we need.
     */
    suspend fun getDeviceDetails(deviceId: DeviceIdentifier): DeviceDetails?

    /**
     * Retrieve Device IDs of devices stored in the store.
     */
    suspend fun getDevices(): Set<DeviceIdentifier>

    /**
     * Save the user provided [DeviceDetails] for its [DeviceIdentifier].
     * @param deviceId device's identifier.
     * @param deviceDetails user provided device information.
     */
    @Throws(DeviceInformationStoreException::class)
    suspend fun saveReportedDeviceInformation(
        deviceId: DeviceIdentifier,
        deviceDetails: DeviceDetails
    )

    /**
     * Synchronization API which will take a set of devices and device endpoints and update
     * device information data store to reflect the latest state.
     * @param context the devices and endpoints to refresh the store with
     */
    @Throws(DeviceInformationStoreException::class)
    suspend fun refreshDeviceInfoStoreContext(context: DeviceInfoServiceContext)
}
