/*
 * Holds the orientation-to-image-key lookup used by Frame.toMap and flattens camera capture result
 * parameters into a React Native map of strings. Scalar parameters are stringified one by one.
 * Rectangles and ranges are joined with single spaces, so the receiver gets only string values
 * under snake_case keys.
 */
package com.amazon.axle.vbc.twirl.data

import com.amazon.axle.vbc.twirl.CaptureResultParams
import com.amazon.axle.vbc.util.putOptionalString
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * Keys are orientation labels and values are the output names, so any other label has no entry.
 */
val frameOrientationMap: Map<String, String> = mapOf(
    "front" to "frontImage",
    "right" to "rightImage",
    "back" to "backImage",
    "left" to "leftImage"
)

/**
 * Nullable fields go through ?.toString(), which passes null on to putOptionalString. Non-null
 * fields are written as their toString text.
 */
internal fun getCaptureResultParamsMap(resultParams: CaptureResultParams): WritableMap {
    val captureResultParamsMap = Arguments.createMap()

    putOptionalString(captureResultParamsMap, "control_ae_mode", resultParams.controlAEMode?.toString())
    putOptionalString(captureResultParamsMap, "control_ae_lock", resultParams.controlAELock?.toString())
    putOptionalString(captureResultParamsMap, "control_ae_state", resultParams.controlAEState?.toString())
    // Each region is written under the same key, so only the last one remains.
    resultParams.controlAERegions?.forEach { rect ->
        captureResultParamsMap.putString(
            "control_ae_regions",
            rect.x.toString() + " " + rect.y.toString() + " " + rect.width.toString() + " " + rect.height.toString()
        )
    }
    // The range is written as "lower upper", so a range from 15 to 30 becomes "15 30". The key is
    // written only when the range is non-null.
    resultParams.controlAETargetFPSRange?.let {
        captureResultParamsMap.putString(
            "control_ae_target_fps_range",
            it.lower.toString() + " " + it.upper.toString()
        )
    }
    putOptionalString(captureResultParamsMap, "control_ae_exposure_compensation", resultParams.controlAEExposureCompensation?.toString())
    putOptionalString(captureResultParamsMap, "control_af_state", resultParams.controlAFState?.toString())
    // Each rectangle is written as "x y width height", for example "0 0 100 50". Like the AE
    // regions, only the final rectangle remains under this key.
    resultParams.controlAFRegions?.forEach { meteringRectangle ->
        captureResultParamsMap.putString(
            "control_af_regions",
            meteringRectangle.x.toString() + " " + meteringRectangle.y.toString() + " " + meteringRectangle.width.toString() + " " + meteringRectangle.height.toString()
        )
    }
    putOptionalString(captureResultParamsMap, "control_awb_mode", resultParams.controlAWBMode?.toString())
    putOptionalString(captureResultParamsMap, "control_awb_lock", resultParams.controlAWBLock?.toString())
    putOptionalString(captureResultParamsMap, "control_awb_state", resultParams.controlAWBState?.toString())
    // White-balance regions use the same space-joined form and the same single key, so only the
    // final rectangle is kept.
    resultParams.controlAWBRegions?.forEach { meteringRectangle ->
        captureResultParamsMap.putString(
            "control_awb_regions",
            meteringRectangle.x.toString() + " " + meteringRectangle.y.toString() + " " + meteringRectangle.width.toString() + " " + meteringRectangle.height.toString()
        )
    }

    // From here on, the sensor, lens, statistics, scene and light-sensor values are all plain
    // nullable scalars, each stringified under its own key.
    putOptionalString(captureResultParamsMap, "sensor_sensitivity", resultParams.sensorSensitivity?.toString())
    putOptionalString(captureResultParamsMap, "sensor_exposure_time", resultParams.sensorExposureTime?.toString())
    putOptionalString(captureResultParamsMap, "sensor_frame_duration", resultParams.sensorFrameDuration?.toString())
    putOptionalString(captureResultParamsMap, "lens_info_hyperfocal_distance", resultParams.lensInfoHyperfocalDistance?.toString())
    putOptionalString(captureResultParamsMap, "lens_focus_distance", resultParams.lensFocusDistance?.toString())
    putOptionalString(captureResultParamsMap, "statistics_face_detect_mode", resultParams.statisticsFaceDetectMode?.toString())
    putOptionalString(captureResultParamsMap, "control_scene_mode", resultParams.controlSceneMode?.toString())
    putOptionalString(captureResultParamsMap, "als_lux_value", resultParams.alsLuxValue?.toString())

    return captureResultParamsMap
}
