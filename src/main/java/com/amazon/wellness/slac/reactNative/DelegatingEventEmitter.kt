package com.amazon.wellness.slac.reactNative

import java.util.concurrent.atomic.AtomicReference

/**
 * Used to register an [EventEmitter] to [EventEmitterRegister]. An [EventEmitter] is delegated [emit] calls
 * from this class performed by native classes in slac.
 */
class DelegatingEventEmitter : EventEmitter, EventEmitterRegister {
    /**
     * Holds at most one emitter; atomic so register, deregister and emit may run on different
     * threads.
     */
    private val delegate = AtomicReference<EventEmitter?>()

    /**
     * Emits are dropped silently while no emitter is registered.
     */
    override fun <T> emit(eventType: String, eventContext: T) {
        getRegistered()?.emit(eventType, eventContext)
    }

    fun register(eventEmitter: EventEmitter) {
        // Replaces any earlier emitter rather than adding to it.
        delegate.set(eventEmitter)
    }

    fun deregister(eventEmitter: EventEmitter) {
        // Clears only if this emitter is still the current one, so a stale deregister cannot
        // remove a newer registration.
        delegate.compareAndSet(eventEmitter, null)
    }

    fun getRegistered(): EventEmitter? = delegate.get()
}
