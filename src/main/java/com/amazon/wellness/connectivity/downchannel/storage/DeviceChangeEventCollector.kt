package com.amazon.wellness.connectivity.downchannel.storage

import com.amazon.wellness.connectivity.DeviceChangeEvent
import com.amazon.wellness.connectivity.DeviceChangeEventName
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.utility.getPersonIdSafely
import com.amazon.wellness.platform.messagebus.MessageBus

internal class DeviceChangeEventCollector(
    private val store: SQLiteDownChannelDataStore,
    private val deviceChangeEventChannel: MessageBus.Channel<DeviceChangeEvent>,
    private val logger: Logger,
) {

    /**
     * Suspends while receiving events; only device removals cause a delete.
     */
    suspend fun collect() {

        deviceChangeEventChannel.receive { event ->
            if (event.name != DeviceChangeEventName.Remove) {
                return@receive
            }

            // Without a readable person id the event is dropped, since stored rows are keyed by
            // person.
            val personId = store.authentication.getPersonIdSafely(logger) ?: return@receive

            val destination = Destination.ConnectedDevice(event.deviceType)

            // Removes everything stored for this person under the removed device type's
            // destination.
            store.deleteData(personId, destination)
        }
    }
}
