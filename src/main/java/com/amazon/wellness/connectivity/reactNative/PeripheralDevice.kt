/*
 * Converts a PeripheralDevice into a React Native map with address, type and name entries under
 * the shared key constants.
 */
package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.internal.PeripheralDevice
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

internal fun PeripheralDevice.toWritableMap(): WritableMap {
    return Arguments.createMap().also {
        it.putString(PeripheralDeviceSerializationKey.ADDRESS, address)
        // The type goes through PeripheralDevice's own helper, so the map holds text.
        it.putString(PeripheralDeviceSerializationKey.TYPE, PeripheralDevice.peripheralTypeToString(type))
        it.putString(PeripheralDeviceSerializationKey.NAME, name)
    }
}
