package com.amazon.wellness.connectivity.listeners.session

import com.amazon.alexa.accessory.protocol.Device.DeviceConfiguration

/**
 * Interface for persisting and retrieving device configurations.
 */
interface DeviceConfigurationStore {
    /**
     * Persists the configuration for the specified Accessory.
     */
    @Throws(DeviceConfigurationStoreException::class)
    suspend fun putDeviceConfiguration(accessoryIdentifier: String, deviceConfiguration: DeviceConfiguration)

    /**
     * Retrieves the device configuration for the specified Accessory.
     */
    @Throws(DeviceConfigurationStoreException::class)
    suspend fun getDeviceConfiguration(accessoryIdentifier: String): DeviceConfiguration?
}
