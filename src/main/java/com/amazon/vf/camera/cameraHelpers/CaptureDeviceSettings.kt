package com.amazon.vf.camera.cameraHelpers

import android.hardware.camera2.CameraMetadata
import com.amazon.vf.camera.logger.ICameraLogger

private const val TAG = "VFCameraSettings"

/**
 * A class handling the input capture devices settings. Used to find the desired camera id.
 * @constructor Create empty Capture device settings
 */
class CaptureDeviceSettings(
    private val log: ICameraLogger
) {

    /**  Input capture device type. */
    private var type: String = "DefaultDevice"

    /** Input capture devices position. */
    var position: Int = CameraMetadata.LENS_FACING_FRONT

    /**  Input capture device available position map. */
    private val availableDevicePosition = mapOf(
        "front" to CameraMetadata.LENS_FACING_FRONT,
        "back" to CameraMetadata.LENS_FACING_BACK
    )

    /** Set capture device position. Will try and fill available devices positions. In case of fault will assign with default.
     * @param positionStr Received position as string
     */
    fun setPosition(positionStr: String?) {
        // Null or blank input leaves the current position unchanged, without a warning.
        if (positionStr.isNullOrBlank()) {
            return
        }
        if (availableDevicePosition.containsKey(positionStr)) {
            // Safe to unwrap because containsKey was checked just above.
            position = availableDevicePosition[positionStr]!!
        }
        else{
            // Unknown values keep whatever position is currently set, which is the front lens only
            // if it was never changed.
            log.warn(TAG, "Camera position '$positionStr' is unexpected value. Setting with default.")
        }
    }
    /**  Input capture device received preset. */
    var preset: SmartSize = SmartSize(1920, 1080)
        private set

    /**  Input capture available preset map. */
    private val availablePresets: Map<String, SmartSize> = mapOf(
        "photo" to SmartSize(3840, 2160),
        "high" to SmartSize(1920, 1080),
        "low" to SmartSize(640, 480),
        "hd4K3840x2160" to SmartSize(3840, 2160),
        "hd1920x1080" to SmartSize(1920, 1080),
        "hd1280x720" to SmartSize(1280, 720),
        "vga640x480" to SmartSize(640, 480),
        "cif352x288" to SmartSize(352, 288))

    /** Set capture device preset. Will try and fill available presets.
     * @param presetStr Received preset as string
     */
    fun setPreset(presetStr: String?) {
        // Null or blank input keeps the current preset silently.
        if (presetStr.isNullOrBlank()) {
            return
        }
        // Several keys share the same size, so toString may print a different key than the one
        // set.
        if (availablePresets.containsKey(presetStr)) {
            preset = availablePresets[presetStr]!!
        }
        else {
            // The existing preset is kept, not reset to the initial 1920x1080.
            log.warn(TAG, "Camera Input preset '$presetStr' is unexpected value. Setting with default.")
        }
    }

/** Set capture device type. Null or blank values are ignored.
  @param typeStr Received type as string
 */
 fun setDeviceType(typeStr: String?) {
        if (typeStr.isNullOrBlank()) {
            return
        }

        type = typeStr
    }

    override fun toString(): String {

        // getKey is a reverse lookup; with duplicate sizes in availablePresets the reported name
        // depends on that lookup.
        return "type: '$type'," +
                "position: '${getKey(availableDevicePosition, position)}'," +
                "preset: '${getKey(availablePresets, preset)}'"
    }
}
