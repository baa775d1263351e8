/*
 * Removes a device from the capability store when a Remove change event arrives on the message bus
 * channel, and ignores events with any other name.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.wellness.connectivity.DeviceChangeEvent
import com.amazon.wellness.connectivity.DeviceChangeEventName
import com.amazon.wellness.platform.messagebus.MessageBus
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.collectDeviceChangeEvents(store: SQLiteDeviceCapabilityStore, deviceChangeEventChannel: MessageBus.Channel<DeviceChangeEvent>) {
    deviceChangeEventChannel.receive { event ->
        if (event.name == DeviceChangeEventName.Remove) {
            // Rebuilds the device key from the event's type and serial number, the same pair the
            // capability queries match on.
            store.removeDevice(CapabilityAwareDevice(event.deviceType, event.deviceSerialNumber))
        }
    }
}
