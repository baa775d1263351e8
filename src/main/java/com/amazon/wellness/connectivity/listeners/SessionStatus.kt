/*
 * Lists the session states along with the strings they are written as, and maps such a string back
 * to its state.
 */
package com.amazon.wellness.connectivity.listeners

enum class SessionStatus(val serializedValue: String) {
    CREATED(serializedValue = "Created"),
    CONNECTED_AND_HEALTHY(serializedValue = "ConnectedAndHealthy"),
    CONNECTED_AND_UNHEALTHY(serializedValue = "ConnectedAndUnhealthy"),
    DISCONNECTED(serializedValue = "Disconnected"),
    FAILED(serializedValue = "Failed"),
    RELEASED(serializedValue = "Released"),
    TRANSPORT_CHANGED(serializedValue = "TransportChanged"),
    UNLIKELY_TO_RECONNECT(serializedValue = "UnlikelyToReconnect");

    companion object {
        /**
         * The lookup is an exact, case-sensitive match, so an unknown string or a differently
         * cased one, such as "created", gives null.
         */
        private val deserializationMap = entries.associateBy { it.serializedValue }

        fun deserialize(serializedValue: String): SessionStatus? =
            deserializationMap[serializedValue]
    }
}
