package com.amazon.wellness.connectivity.reactNative

/**
 * Key constants used for serializing an accessory object.
 */
internal object AccessorySerializationKey {
    /**
     * The key for identifying an accessory.
     */
    const val IDENTIFIER = "identifier"

    /**
     * The key for specifying the transport used to communicate with the accessory.
     */
    const val TRANSPORT = "transport"

    /**
     * The key for specifying the name of the accessory.
     */
    const val NAME = "name"
}
