package com.amazon.wellness.connectivity.state

import com.amazon.wellness.connectivity.DeviceChangeEvent
import com.amazon.wellness.connectivity.DeviceChangeEventName
import com.amazon.wellness.platform.messagebus.MessageBus

/**
 * Only removal events carrying an accessory clear state; other event names, or a removal with a
 * null accessory, leave persisted entries untouched.
 */
internal suspend fun SharedPreferencesAccessoryStateStore.receiveDeviceChangeEvents(deviceChangeEvents: MessageBus.Channel<DeviceChangeEvent>) {
    deviceChangeEvents.receive { event ->
        val accessory = event.accessory
        if (event.name == DeviceChangeEventName.Remove && accessory != null) {
            logger.info(
                "AccessoryStateStore",
                "Clearing all persisted state for removed accessory for $sharedPreferencesName"
            )
            deleteAllAccessoryStates(accessory.identifier)
        }
    }
}
