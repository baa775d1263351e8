package com.amazon.wellness.connectivity.reactNative

/**
 * Allows serialization of any object to the react native bridge
 */
interface EventEmitter {
    /**
     * @param eventContext the object which needs to be serialized and emitted
     */
    fun <T> emit(eventContext: T)
}
