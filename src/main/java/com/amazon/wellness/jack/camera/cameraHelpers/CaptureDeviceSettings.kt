/*
 * Holds capture-device choices parsed from strings: lens facing, a resolution preset and two
 * device flags. Each setter ignores null or blank input and leaves the current value in place. The
 * position and preset setters also ignore unknown keys. toString maps stored values back to key
 * names.
 */
package com.amazon.wellness.jack.camera.cameraHelpers

import android.hardware.camera2.CameraCharacteristics
import com.amazon.wellness.platform.logging.AxleLog

class CaptureDeviceSettings {
    var type: String = "DefaultDevice"
    /**
     * Both maps translate external string keys into camera constants or sizes, and toString uses
     * them for the reverse lookup.
     */
    private val availableDevicePosition: Map<String, Int> = mapOf(
            "front" to CameraCharacteristics.LENS_FACING_FRONT,
            "back" to CameraCharacteristics.LENS_FACING_BACK,)
    private val availablePresets: Map<String, SmartSize> = mapOf(
            "photo" to SmartSize(3840, 2160),
            "high" to SmartSize(1920, 1080),
            "low" to SmartSize(640, 480),
            "hd4K3840x2160" to SmartSize(3840, 2160),
            "hd1920x1080" to SmartSize(1920, 1080),
            "hd1280x720" to SmartSize(1280, 720),
            "vga640x480" to SmartSize(640, 480),
            "cif352x288" to SmartSize(352, 288)
    )

    /**
     * Any non-blank string is accepted as the type without validation.
     */
    fun setDeviceType(typeStr: String?) {
        if (typeStr.isNullOrBlank()) {
            return
        }

        type = typeStr
    }

    var position: Int = CameraCharacteristics.LENS_FACING_FRONT
    fun setPosition(positionStr: String?) {
        if (positionStr.isNullOrBlank()) {
            return
        }

        if (!availableDevicePosition.containsKey(positionStr)) {
            // An unexpected string keeps the existing position, which starts as the front lens.
            AxleLog.warn("JackCameraSettings", "Camera position '$positionStr' is unexpected value. Setting with default.")
            return
        }

        // The containsKey check above guarantees this non-null assertion holds.
        position = availableDevicePosition[positionStr]!!
    }

    var preset: SmartSize = SmartSize(1920, 1080)
    fun setPreset(presetStr: String?) {
        if (presetStr.isNullOrBlank()) {
            return
        }

        if (!availablePresets.containsKey(presetStr)) {
            AxleLog.warn("JackCameraSettings", "Camera Input preset '$presetStr' is unexpected value. Setting with default.")
            return
        }

        preset = availablePresets[presetStr]!!
    }

    // Default camera device: Supports image reader
    var canConfigureImageReader: Boolean = true

    var shouldUseDisabledSceneMode: Boolean = false

    override fun toString(): String {
        // getKey matches by value equality, so a value missing from its map prints as UNKNOWN.
        return "type: \'$type\'," +
                "position: \'${availableDevicePosition.getKey(position)}\'," +
                "preset: \'${availablePresets.getKey(preset)}\'," +
                "canConfigureImageReader: \'$canConfigureImageReader\'," +
                "shouldUseDisabledSceneMode: \'$shouldUseDisabledSceneMode\'"
    }
}
