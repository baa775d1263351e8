/*
 * Implements Mapper by delegating each value to serialize on the injected Jackson ObjectMapper.
 */
package com.amazon.wellness.connectivity.reactNative

import com.fasterxml.jackson.databind.ObjectMapper

/**
 * MAPPER IMPLEMENTATION
 */
class ConnectivityMapper(
    private val objectMapper: ObjectMapper
) : Mapper {
    override fun <T> serialize(context: T?): Any = objectMapper.serialize(context)
}
