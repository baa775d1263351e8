package com.amazon.wellness.connectivity.kota

import com.amazon.alexa.accessory.protocol.Device.DeviceInformation
import com.amazon.alexa.accessory.protocol.Firmware.FirmwareInformation

/**
 * Predicates that determine whether or not an update request should be made.
 */
interface UpdateRequestPredicate {
    /**
     * Verifies whether a particular predicate holds.
     *
     * @param deviceInformation The [DeviceInformation] object for the current device.
     * @param firmwareInformation The [FirmwareInformation] object for the device's firmware (or null if the device's firmware is in an unknown state).
     * @param oobeOtaAllowed Whether Koravel has supplied the caller with the capability of triggering an OTA update request for OOBE devices. When this value is true, an OTA request to KoTA can be made for OOBE devices which are not done with setup.
     *
     * @return true if the predicate is satisfied for the device. False otherwise.
     */
    suspend fun isSatisfied(deviceInformation: DeviceInformation, firmwareInformation: FirmwareInformation?, oobeOtaAllowed: Boolean): Boolean
}
