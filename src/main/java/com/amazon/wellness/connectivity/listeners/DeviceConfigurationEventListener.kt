package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.protocol.Device.DeviceConfiguration

/**
 * Listener which receives device configuration data from connected accessories.
 */
interface DeviceConfigurationEventListener {

    /**
     * Called when a device configuration is received.
     */
    suspend fun onNext(
        configuration: DeviceConfiguration,
        accessory: Accessory
    )

    /**
     * Called when an error occurs.
     */
    suspend fun onError(error: Throwable)

}
