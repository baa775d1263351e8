package com.amazon.wellness.connectivity.listeners.session

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Device.DeviceConfiguration
import com.amazon.wellness.connectivity.fitnessData.IngestionMetadata
import com.amazon.wellness.connectivity.listeners.AccessorySessionStatus
import com.amazon.wellness.connectivity.listeners.DeviceAttentionRequired
import com.amazon.wellness.connectivity.listeners.SessionEventListener
import com.amazon.wellness.connectivity.listeners.SessionStatus
import kotlinx.coroutines.CompletableDeferred

/**
 * Closed set of messages; because the hierarchy is sealed, a `when` over it can be exhaustive
 * without an else branch.
 */
sealed class SessionStatusMessage {
    data class SessionEventMessage(
        val accessory: Accessory,
        val event: SessionEventListener.SessionEvent,
        val session: AccessorySession?
    ) : SessionStatusMessage()

    data class SessionHealthMessage(
        val accessory: Accessory,
        val sessionStatus: SessionStatus
    ) : SessionStatusMessage()

    data class KnownAccessoriesMessage(
        val knownAccessories: Set<Accessory>
    ) : SessionStatusMessage()

    data class DeviceConfigurationMessage(
        val accessory: Accessory,
        val deviceConfiguration: DeviceConfiguration
    ) : SessionStatusMessage()

    data class DeviceFlaggedForAttentionMessage(
        val ingestionMetadata: IngestionMetadata,
        val notification: DeviceAttentionRequired
    ) : SessionStatusMessage()

    /**
     * Carries its own reply channel; the handler is expected to complete `response`, otherwise a
     * caller awaiting it suspends indefinitely.
     */
    data class QueryState(
        val accessory: Accessory,
        val response: CompletableDeferred<AccessorySessionStatus>
    ) : SessionStatusMessage()
}
