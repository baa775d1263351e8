package com.amazon.wellness.connectivity.providers

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Device

/**
 * Provides an [AccessorySession] given an [Accessory] or device information.
 */
interface SessionProvider {
    /**
     * Gets an instance of [AccessorySession] given an [Accessory]
     *
     * @param accessory the [Accessory] to connect to
     */
    suspend fun getSession(accessory: Accessory): AccessorySession

    /**
     * Gets an instance of [AccessorySession] given some device information.
     *
     * @param deviceInformation the [Device.DeviceInformation] representing the device to connect to
     */
    suspend fun getSession(deviceInformation: Device.DeviceInformation): AccessorySession?
}
