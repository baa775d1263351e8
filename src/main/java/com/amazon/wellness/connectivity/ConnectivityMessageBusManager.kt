/*
 * Gets one typed channel from the message bus for each connectivity event type, each tied to its
 * message type by its own converter instance.
 */
package com.amazon.wellness.connectivity

import com.amazon.wellness.platform.messagebus.MessageBus

/**
 * Holds the message bus channels for connectivity events
 */
class ConnectivityMessageBusManager(
    messageBus: MessageBus
) {
    /**
     * ConnectivityShared creates one of these per bus in initialize and passes the individual
     * channels to the stores and managers that use them.
     */
    internal val deviceChangeEventChannel = messageBus.getChannel(com.amazon.wellness.connectivity.DeviceChangeEventConverter())
    internal val liveFitnessCapabilityInvalidatedChannel = messageBus.getChannel(com.amazon.wellness.connectivity.LiveFitnessCapabilityInvalidatedConverter())
    internal val deviceCapabilitiesInvalidatedChannel = messageBus.getChannel(com.amazon.wellness.connectivity.DeviceCapabilitiesInvalidatedConverter())
    internal val syncStateEventChannel = messageBus.getChannel(com.amazon.wellness.connectivity.SyncStateEventConverter())
    internal val syncDataBlockDurabilityStateEventChannel = messageBus.getChannel(com.amazon.wellness.connectivity.SyncDataBlockDurabilityStateEventConverter())
}
