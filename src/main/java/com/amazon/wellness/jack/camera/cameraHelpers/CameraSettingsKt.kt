/*
 * Reverse map lookup that returns the first key whose value equals the given one, or UNKNOWN.
 */
@file:JvmName("CameraSettingsKt")

package com.amazon.wellness.jack.camera.cameraHelpers

private const val TAG = "JackCameraSettings"

internal fun Map<String, Any>.getKey(value: Any): String {
    return this.filterValues { it == value }.keys.firstOrNull() ?: "UNKNOWN"
}
