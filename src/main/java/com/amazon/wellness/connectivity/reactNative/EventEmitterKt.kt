/*
 * Jackson helpers for moving values across the React Native bridge: serialize converts a value to
 * a Map and then a WritableNativeMap, and the deserialize overloads read JSON text or a
 * ReadableMap into a reified type, rewrapping any RuntimeException as IOException.
 */
package com.amazon.wellness.connectivity.reactNative

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.util.HashMap

const val CONNECTIVITY_EVENT = "BluetoothConnectivity"

@Throws(IOException::class)
fun <T> ObjectMapper.serialize(obj: T): WritableNativeMap = try {
    obj
        .let { convertValue<T, Map<String, Any>>(it) }
        .let { Arguments.makeNativeMap(it) }
} catch (e: RuntimeException) {
    throw IOException(e)
}

/**
 * The anonymous TypeReference subclass keeps R's full generic type, such as Map<String, Any>,
 * available to Jackson at runtime.
 */
@Throws(IllegalArgumentException::class)
inline fun <T, reified R> ObjectMapper.convertValue(obj: T): R =
    convertValue(obj, object : TypeReference<R>() {})

@Throws(IOException::class)
inline fun <reified T> ObjectMapper.deserialize(string: String): T = try {
    readValue(string, object : TypeReference<T>() {})
} catch (e: RuntimeException) {
    throw IOException(e)
}

/**
 * Jackson converts the HashMap returned by toHashMap, not the ReadableMap itself.
 */
@Throws(IOException::class)
inline fun <reified T> ObjectMapper.deserialize(readableMap: ReadableMap): T = try {
    readableMap.toHashMap()
        .let { convertValue<HashMap<String, Any>, T>(it) }
} catch (e: RuntimeException) {
    throw IOException(e)
}
