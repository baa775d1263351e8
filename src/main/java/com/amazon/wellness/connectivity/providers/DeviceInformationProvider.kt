package com.amazon.wellness.connectivity.providers

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Device.DeviceInformation

/**
 * An interface designed to retrieve a [DeviceInformation]
 *
 */
interface DeviceInformationProvider {
    /**
     * Gets the [DeviceInformation] from the specified [session]
     *
     * @param session The [AccessorySession] assigned to the desired [DeviceInformation]
     * @return The assigned [DeviceInformation]
     */
    suspend fun getDeviceInformation(session: AccessorySession): DeviceInformation?
}
