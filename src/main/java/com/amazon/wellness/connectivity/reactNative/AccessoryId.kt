package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessoryTransport

/**
 * A model object with properties that identify an accessory.
 *
 * @property identifier A unique identifier of an accessory.
 * @property transport The communication method to the accessory.
 * @property name A user set name for accessory.
 */
data class AccessoryId(
    val identifier: String = "",
    val transport: String = "",
    val name: String? = null
) {
    /**
     * Construct an Accessory object from an AccessoryId properties.
     *
     * @throws IllegalArgumentException If values in the Accessory ID are invalid.
     */
    @Throws(IllegalArgumentException::class)
    fun toAccessory(): Accessory {
        // valueOf throws IllegalArgumentException when transport is not an exact enum constant
        // name, including the default empty string.
        return Accessory(
            identifier,
            AccessoryTransport.Type.valueOf(transport),
            name
        )
    }
}
