package com.amazon.wellness.connectivity.providers

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Device.DeviceConfiguration

/**
 * An interface designed to retrieve a [DeviceConfiguration]
 *
 */
interface DeviceConfigurationProvider {
    /**
     * Gets the [DeviceConfiguration] from the specified [session]
     *
     * @param session The [AccessorySession] assigned to the desired [DeviceConfiguration]
     * @return The assigned [DeviceConfiguration]
     */
    suspend fun getDeviceConfiguration(session: AccessorySession): DeviceConfiguration?
}
