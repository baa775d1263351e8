/*
 * Sends key availability state changes to JavaScript as device events. Each call builds a map
 * holding the serialized accessory and the state string. The map is emitted under
 * KeyAvailabilityStateUpdate through the RCTDeviceEventEmitter JavaScript module.
 * KeyExchangeModule creates one instance and hands it to the subscriber for the module's lifetime.
 */
package com.amazon.wellness.connectivity.crypto

import androidx.annotation.VisibleForTesting
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.repositories.crypto.KeyAvailabilityState
import com.amazon.wellness.connectivity.reactNative.toWritableMap
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

@VisibleForTesting
class KeyExchangeReactEventEmitter(private val reactContext: ReactApplicationContext) {

    fun emitKeyAvailabilityStateUpdate(
        accessory: Accessory,
        keyAvailabilityState: KeyAvailabilityState
    ) {
        // An update with HAS_KEYS produces a payload of { accessory: {...}, keyAvailabilityState:
        // "HasKeys" }.
        val map: WritableMap = Arguments.createMap()
        map.putMap(ACCESSORY_SERIALIZATION_KEY, accessory.toWritableMap())
        map.putString(KEY_AVAILABILITY_STATE_SERIALIZATION_KEY, keyAvailabilityState.serializeForReact())
        emitter().emit(KEY_AVAILABILITY_STATE_UPDATE_EVENT, map)
    }

    /**
     * The emitter module is looked up again on each emit and is never cached. The !! throws
     * NullPointerException if getJSModule returns null.
     */
    private fun emitter(): DeviceEventManagerModule.RCTDeviceEventEmitter =
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)!!

    companion object {
        /**
         * These keys and the event name form the payload that JavaScript listeners see, so
         * renaming any of them changes that contract.
         */
        const val ACCESSORY_SERIALIZATION_KEY = "accessory"
        const val KEY_AVAILABILITY_STATE_SERIALIZATION_KEY = "keyAvailabilityState"
        const val KEY_AVAILABILITY_STATE_UPDATE_EVENT = "KeyAvailabilityStateUpdate"
    }
}
