/*
 * Records camera settings from each completed Camera2 capture and keeps the latest values in
 * readable properties. Each completed capture overwrites aperture, ISO, the low-light flag and the
 * mirrored result keys in captureResultParams. Exposure is replaced only when the request turned
 * off auto control or auto exposure, so otherwise it keeps the last manual value or stays null.
 * Readers see whatever the most recent callback wrote.
 */
package com.amazon.axle.vbc.twirl

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import java.util.Locale

class TwirlCaptureCallback : CameraCaptureCallbackShim() {
    /**
     * Setters are private, so only onCaptureCompleted writes these; if a result lacks a key,
     * aperture or iso goes back to null.
     */
    var aperture: Double? = null
        private set
    var iso: Double? = null
        private set
    var exposure: Double? = null
        private set
    var lowLightMode: Boolean? = null
        private set
    /**
     * One shared instance is changed in place on each capture, so anyone holding this reference
     * sees later frames' values rather than a snapshot.
     */
    val captureResultParams = CaptureResultParams()

    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        if (request != null && result != null) {
            aperture = result[CaptureResult.LENS_APERTURE]?.toDouble()
            iso = result[CaptureResult.SENSOR_SENSITIVITY]?.toDouble()
            // Exposure time is only read in manual mode
            if (request[CaptureRequest.CONTROL_MODE] == CameraMetadata.CONTROL_MODE_OFF
                || request[CaptureRequest.CONTROL_AE_MODE] == CaptureRequest.CONTROL_AE_MODE_OFF
            ) {
                // Nanoseconds to seconds, rounded to six decimals
                exposure = result[CaptureResult.SENSOR_EXPOSURE_TIME]?.let {
                    String.format(Locale.US, "%.6f", it.toDouble() / 1000000000).toDouble()
                }
            }
            // Compares the CONTROL_SCENE_MODE value with the night scene mode, so any other mode,
            // or a missing key, gives false.
            lowLightMode = result[CaptureResult.CONTROL_SCENE_MODE] == CameraMetadata.CONTROL_SCENE_MODE_NIGHT
            // Raw values are copied without conversion; any key the result lacks becomes null,
            // replacing the previous frame's value.
            captureResultParams.controlAEMode = result[CaptureResult.CONTROL_AE_MODE]
            captureResultParams.controlAELock = result[CaptureResult.CONTROL_AE_LOCK]
            captureResultParams.controlAEState = result[CaptureResult.CONTROL_AE_STATE]
            captureResultParams.controlAERegions = result[CaptureResult.CONTROL_AE_REGIONS]
            captureResultParams.controlAETargetFPSRange =
                result[CaptureResult.CONTROL_AE_TARGET_FPS_RANGE]
            captureResultParams.controlAEExposureCompensation =
                result[CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION]
            captureResultParams.controlAFState = result[CaptureResult.CONTROL_AF_STATE]
            captureResultParams.controlAFRegions = result[CaptureResult.CONTROL_AF_REGIONS]
            captureResultParams.controlAWBMode = result[CaptureResult.CONTROL_AWB_MODE]
            captureResultParams.controlAWBLock = result[CaptureResult.CONTROL_AWB_LOCK]
            captureResultParams.controlAWBState = result[CaptureResult.CONTROL_AWB_STATE]
            captureResultParams.controlAWBRegions = result[CaptureResult.CONTROL_AWB_REGIONS]
            captureResultParams.sensorSensitivity = result[CaptureResult.SENSOR_SENSITIVITY]
            captureResultParams.sensorExposureTime = result[CaptureResult.SENSOR_EXPOSURE_TIME]
            captureResultParams.sensorFrameDuration = result[CaptureResult.SENSOR_FRAME_DURATION]
            captureResultParams.lensFocusDistance = result[CaptureResult.LENS_FOCUS_DISTANCE]
            captureResultParams.statisticsFaceDetectMode =
                result[CaptureResult.STATISTICS_FACE_DETECT_MODE]
            captureResultParams.controlSceneMode = result[CaptureResult.CONTROL_SCENE_MODE]
        }
    }
}
