/*
 * Forwards each device information update or error from one accessory to every listener in a fixed
 * list, logging it with the accessory's name first.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.protocol.Device.DeviceInformation
import com.amazon.wellness.connectivity.Logger

/**
 * This class provides a central point for receiving connectivity events and dispatching them to
 * other objects for further handling.
 */
class DelegatingDeviceInformationEventListener(
    private val accessory: Accessory,
    private val logger: Logger,
    private val delegates: List<DeviceInformationEventListener>
) : DeviceInformationEventListener {

    override fun onNext(deviceInformationSet: Set<DeviceInformation>) {
        logger.info("ConnectivityListener", "Received device information from ${accessory.name}")
        // Delegates run one after another on the caller's thread in list order, so a slow delegate
        // delays the rest, and an exception from one skips those after it.
        delegates.forEach {
            it.onNext(deviceInformationSet)
        }
    }

    override fun onError(error: Throwable) {
        logger.error(
            "ConnectivityListener",
            "Error in device information listener for ${accessory.name}",
            error
        )
        // Every delegate gets the same error object; with an empty list the error is only logged.
        delegates.forEach {
            it.onError(error)
        }
    }
}
