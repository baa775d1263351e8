package com.amazon.wellness.connectivity.reactNative

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import java.util.concurrent.atomic.AtomicReference

/**
 * An [EventEmitter] capable of forwarding messages to any [EventEmitter] registered as a delegate
 */
class DelegatingEventEmitter(
    logger: Logger
) : EventEmitter, EventEmitterRegister {
    private val logger: PlainLogger = ScopedLogger(logger, "BluetoothConnectivity", "[DelegatingEventEmitter]")
    private val delegate = AtomicReference<EventEmitter>()

    /**
     * @return The currently registered [EventEmitter]
     */
    fun getRegistered(): EventEmitter? = delegate.get()

    /**
     * Forwards the emitted event object to the registered [EventEmitter]
     */
    override fun <T> emit(eventContext: T) {
        // With no delegate the event is dropped and only logged, never queued for a later
        // registration.
        getRegistered()?.emit(eventContext)
            ?: logger.error("Could not forward event because no delegate was registered")
    }

    /**
     * @param eventEmitter The [EventEmitter] to be registered for forwarding events
     */
    override fun register(eventEmitter: EventEmitter) {
        logger.info("Register react-specific eventEmitter with eventEmitterRegister")
        // Replaces any earlier delegate; only one is ever held.
        delegate.set(eventEmitter)
    }

    /**
     * @param eventEmitter The [EventEmitter] to be deregistered from the delegate
     */
    override fun deregister(eventEmitter: EventEmitter) {
        logger.info("Deregister react-specific eventEmitter with eventEmitterRegister")
        // Clears only if this emitter is still the registered one, so deregistering a stale
        // emitter cannot remove a newer registration.
        delegate.compareAndSet(eventEmitter, null)
    }
}
