@file:JvmName("AccessoryIdKt")

package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.Accessory
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

/**
 * Create a simple AccessoryId object from a Accessory object.
 *
 * @return An AccessoryID with values from the Accessory.
 */
internal fun Accessory.toAccessoryId(): AccessoryId {
    // The accessory address becomes the identifier, and the transport is stored by its toString so
    // that toAccessory can parse it back with valueOf.
    return AccessoryId(
        this.address,
        this.transport.toString(),
        this.name
    )
}

/**
 * Extracts an [Accessory] from a [ReadableMap], converting it to an [AccessoryId] and then
 * to an [Accessory].
 *
 * @return The [Accessory] extracted from the [ReadableMap].
 * @throws IllegalArgumentException If the map is missing any of the required fields.
 */
@Throws(IllegalArgumentException::class)
internal fun ReadableMap.toAccessory(): Accessory {
    // Each key must be present and non-null before reading, so the non-null assertions below
    // cannot fail; a missing field raises IllegalArgumentException instead of a null pointer
    // error.
    require(hasKey(AccessorySerializationKey.IDENTIFIER) && !isNull(AccessorySerializationKey.IDENTIFIER)) {
        "identifier property must be provided and not null"
    }
    require(hasKey(AccessorySerializationKey.TRANSPORT) && !isNull(AccessorySerializationKey.TRANSPORT)) {
        "transport property must be provided and not null"
    }
    // Name is required here, even though AccessoryId allows a null name.
    require(hasKey(AccessorySerializationKey.NAME) && !isNull(AccessorySerializationKey.NAME)) {
        "name property must be provided and not null"
    }

    // Conversion to Accessory can still throw IllegalArgumentException if the transport string is
    // not a valid transport type.
    return AccessoryId(
        getString(AccessorySerializationKey.IDENTIFIER)!!,
        getString(AccessorySerializationKey.TRANSPORT)!!,
        getString(AccessorySerializationKey.NAME)!!
    ).toAccessory()
}

/**
 * Converts an [Accessory] to a [WritableMap].
 *
 * @return A [WritableMap] containing the properties of the [Accessory].
 */
internal fun Accessory.toWritableMap(): WritableMap {
    // Uses the same keys that toAccessory reads, so a map written here can be read back.
    val writableMap = Arguments.createMap()

    writableMap.putString(AccessorySerializationKey.IDENTIFIER, this.address)
    writableMap.putString(AccessorySerializationKey.TRANSPORT, this.transport.toString())
    // A null accessory name is written into the map as null, and toAccessory rejects a null name,
    // so such a map cannot be read back.
    writableMap.putString(AccessorySerializationKey.NAME, this.name)

    return writableMap
}
