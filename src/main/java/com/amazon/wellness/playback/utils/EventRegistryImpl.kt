package com.amazon.wellness.playback.utils

import com.amazon.wellness.platform.logging.AxleLog
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class EventRegistryImpl<ConcreteEventManifest : EventManifest> :
    EventRegistry<ConcreteEventManifest> {
    private var listeners = ConcurrentHashMap<UUID, (ConcreteEventManifest) -> Unit>()

    /**
     * Registers a listener
     * @param listener callback invoked for each emitted event
     * @return [UUID] id of the listener to remove it, or null if the id was already taken
     */
    fun register(listener: (ConcreteEventManifest) -> Unit): UUID? {
        // A random UUID that collides with a registered id yields null, so the listener is dropped
        // and never silently overwrites another.
        val listenerID = UUID.randomUUID().takeIf { !listeners.containsKey(it) }
        listenerID?.let { listeners[it] = listener } ?: AxleLog
            .warn(
                "SessionStatus",
                "Event Registry encountered identical listener ids. Ignoring listener",
            )
        return listenerID
    }

    /**
     * Listeners are called in map order, not registration order, on the emitting thread; iterating
     * a ConcurrentHashMap tolerates register or unregister during an emit.
     */
    fun emit(event: ConcreteEventManifest) =
        listeners.values.forEach {
            try {
                it(event)
            } catch (t: Throwable) {
                AxleLog.error("SessionStatus", "Event Registry listener threw on ${event::class.java.name}")
            }
        }

    /**
     * Unregister the specified listener
     * @param listenerID of the listener
     */
    fun unregister(listenerID: UUID) {
        listeners.remove(listenerID)
    }

    /**
     * Clear all the listeners
     */
    fun unregisterAll() {
        listeners.clear()
    }
}
