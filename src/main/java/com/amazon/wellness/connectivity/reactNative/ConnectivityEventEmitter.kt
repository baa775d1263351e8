/*
 * Sends any event object to JavaScript as a "BluetoothConnectivity" device event, after converting
 * it with the injected Mapper.
 */
package com.amazon.wellness.connectivity.reactNative

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Event emitter.
 */
class ConnectivityEventEmitter(
    private val reactContext: ReactApplicationContext,
    private val mapper: Mapper
) : EventEmitter {

    /**
     * Fetched once on the first emit rather than at construction.
     */
    private val eventEmitter by lazy {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            as DeviceEventManagerModule.RCTDeviceEventEmitter
    }

    override fun <T> emit(eventContext: T) {
        // A null event skips the mapper, so the event is emitted with a null payload.
        val map = eventContext?.let { mapper.serialize(it) }
        eventEmitter.emit("BluetoothConnectivity", map)
    }
}
