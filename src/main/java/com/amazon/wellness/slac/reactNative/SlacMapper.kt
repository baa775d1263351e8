/*
 * Implements Mapper through the serialize extension, producing WritableNativeMap values.
 */
package com.amazon.wellness.slac.reactNative

import com.fasterxml.jackson.databind.ObjectMapper

class SlacMapper(private val objectMapper: ObjectMapper) : Mapper {
    override fun <T> serialize(context: T): Any? {
        return objectMapper.serialize(context)
    }
}
