package com.amazon.wellness.slac.reactNative

/**
 * Emits events to underlying JS bridge.
 */
interface EventEmitter {
    /**
     * The context may be null.
     */
    fun <T> emit(eventType: String, eventContext: T)
}
