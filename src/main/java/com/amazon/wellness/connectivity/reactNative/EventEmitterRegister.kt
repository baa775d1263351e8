package com.amazon.wellness.connectivity.reactNative

/**
 * Contains interface methods for registering or deregistering [EventEmitter]s
 */
internal interface EventEmitterRegister {
    /**
     * @param eventEmitter The [EventEmitter] to be registered
     */
    fun register(eventEmitter: EventEmitter)

    /**
     * @param eventEmitter The [EventEmitter] to be deregistered from the delegate
     */
    fun deregister(eventEmitter: EventEmitter)
}
