/*
 * Key names shared by the code that serializes peripheral devices into maps.
 */
package com.amazon.wellness.connectivity.reactNative

internal object PeripheralDeviceSerializationKey {
    const val ADDRESS = "address"

    const val TYPE = "type"

    const val NAME = "name"
}
