/*
 * Provides Jackson helpers that convert between objects, JSON strings and React Native maps. Each
 * Java caller sees these helpers under the class name EventEmitterKt. serialize and both
 * deserialize overloads wrap RuntimeException in IOException, so callers handle one exception
 * type.
 */
@file:JvmName("EventEmitterKt")

package com.amazon.wellness.slac.reactNative

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.util.HashMap

const val SLAC_LIVE_WORKOUT_EVENT = "SlacLiveWorkoutEvent"

@Throws(IOException::class)
inline fun <T> ObjectMapper.serialize(obj: T): WritableNativeMap =
    try {
        // The object is first converted to a string-keyed map, so a value that does not convert to
        // a map fails here.
        Arguments.makeNativeMap(this.convertValue(obj, object : TypeReference<Map<String, Any?>>() {}))
    } catch (e: RuntimeException) {
        throw IOException(e)
    }

@Throws(IllegalArgumentException::class)
inline fun <T, reified R> ObjectMapper.convertValue(obj: T): R {
    // R is reified so the anonymous TypeReference keeps the full generic type, including type
    // arguments.
    return this.convertValue(obj, object : TypeReference<R>() {})
}

@Throws(IOException::class)
inline fun <reified T> ObjectMapper.deserialize(string: String): T =
    try {
        this.readValue(string, object : TypeReference<T>() {})
    } catch (e: RuntimeException) {
        throw IOException(e)
    }

@Throws(IOException::class)
inline fun <reified T> ObjectMapper.deserialize(readableMap: ReadableMap): T =
    try {
        // The ReadableMap is copied into a HashMap before conversion.
        this.convertValue<HashMap<String, Any>, T>(readableMap.toHashMap())
    } catch (e: RuntimeException) {
        throw IOException(e)
    }
