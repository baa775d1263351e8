package com.amazon.wellness.connectivity.providers

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Firmware.FirmwareInformation

/**
 * An interface designed to retrieve [FirmwareInformation]
 *
 */
interface FirmwareInformationProvider {
    /**
     * Gets the [FirmwareInformation] from the specified [session]
     *
     * @param session The [AccessorySession] assigned to the desired [FirmwareInformation]
     * @return The assigned [FirmwareInformation]
     */
    suspend fun getFirmwareInformation(session: AccessorySession): FirmwareInformation
}
