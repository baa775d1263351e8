/*
 * Map lookup helpers that return a typed value, or else fall back to a default or throw.
 */
package com.amazon.wellness.aiwAlgorithms.utils

inline fun <reified T> getAndCastOrDefault(map: Map<String, Any>, key: String, default: T): T {
    return if (map.containsKey(key)) {
        val value = map[key]
        if (value is T) value else default
    } else {
        default
    }
}

/**
 * Throws when the key is absent and also when its value is not a T.
 */
inline fun <K, V, reified T> getAndCastOrThrow(map: Map<K, V>, key: K): T {
    val exception = Exception("Key $key does not exist in the map")
    return if (map.containsKey(key)) {
        val value = map[key]
        if (value is T) {
            value as T
        } else {
            throw exception
        }
    } else {
        throw exception
    }
}

/**
 * Accepts an Int as is, or a String that parses as an integer, so "42" gives 42. Anything else,
 * including "4.2" or a Long, gives the default.
 */
fun getAndCastIntOrDefault(map: Map<String, Any>, key: String, default: Int): Int {
    if (!map.containsKey(key)) {
        return default
    }

    val value = map[key]

    return if (value is String) {
        value.toIntOrNull() ?: default
    } else if (value is Int) {
        value
    } else {
        default
    }
}

/**
 * Throws when the key is absent and also when it maps to null, since both make map[key] null.
 */
fun <K, V> getFromMapOrThrow(map: Map<K, V>, key: K): V {
    return map[key] ?: run {
        val exception = Exception("Key $key does not exist in map")
        throw exception
    }
}
