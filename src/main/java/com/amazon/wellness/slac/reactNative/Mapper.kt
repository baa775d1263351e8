package com.amazon.wellness.slac.reactNative

/**
 * Converts an object from [T] to Any?. The output, in most cases, will be a JSON representation of the object.
 * The output is intended to be used to run the object through the RN bridge.
 */
interface Mapper {
    /**
     * The result must be something the RN bridge can carry.
     */
    fun <T> serialize(context: T): Any?
}
