/*
 * Sends events to JS through the device event emitter. Each non-null context is serialized with
 * the Mapper, and a null context is sent as a null payload.
 */
package com.amazon.wellness.slac.reactNative

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Needed to emit events across react native bridge into JS.
 */
class SlacEventEmitter(
    private val reactContext: ReactApplicationContext,
    private val mapper: Mapper
) : EventEmitter {
    /**
     * The JS module is looked up on the first emit and reused afterwards.
     */
    private val eventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter by lazy {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
    }

    override fun <T> emit(eventType: String, eventContext: T) {
        eventEmitter.emit(eventType, eventContext?.let { mapper.serialize(it) })
    }
}
