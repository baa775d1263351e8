@file:JvmName("CameraSettingsKt")

package com.amazon.vf.camera.cameraHelpers

/**
 * Gets the key by value
 *
 * @param map in which to find key by provided [value]
 * @param value to search in the [map], where key is defined
 * @return key matched by [value] in a [map] or "UNKNOWN"
 */
fun getKey(map: Map<String, Any>, value: Any): String {
    // When several keys share the value, the first in the map's iteration order wins.
    return map.filterValues { it == value }.keys.firstOrNull() ?: "UNKNOWN"
}
