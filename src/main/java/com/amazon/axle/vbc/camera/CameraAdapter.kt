/*
 * Wraps an opened camera2 device. startCapture requests a session on the given surfaces, and only
 * once that session is configured does it build a preview request with auto modes, HDR scene mode
 * and an FPS range, start it repeating and report that the camera is running. The session,
 * callback and handler are kept so lockSettings can later resend the request with autofocus
 * triggered and exposure locked.
 */
package com.amazon.axle.vbc.camera

import android.annotation.TargetApi
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.os.Handler
import android.util.Range
import android.view.Surface

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.vision.camera.CameraError

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class CameraAdapter(private val cameraDevice: CameraDevice) {
    // Capture controls
    lateinit var requestBuilder: CaptureRequest.Builder
    /**
     * Assigned together at the start of onConfigured; before that they are unset, which
     * lockSettings checks for.
     */
    lateinit var adapterSession: CameraCaptureSession
    lateinit var adapterCallback: CameraCaptureSession.CaptureCallback
    lateinit var adapterHandler: Handler

    companion object {
        private const val TAG = "CameraAdapter"
    }

    /**
     * onCameraRunning fires after the repeating request starts; onError gets CAMERA_UNAVAILABLE on
     * access failures or INTERNAL_ERROR when the session cannot be configured.
     */
    interface CameraCallbackListener {
        fun onCameraRunning()
        fun onError(error: CameraError)
    }

    fun startCapture(
        surfaces: List<Surface>,
        cameraCallbackListener: CameraCallbackListener,
        callback: CameraCaptureSession.CaptureCallback,
        handler: Handler,
        cameraCharacteristics: CameraCharacteristics
    ) {
        try {
            // Session creation is asynchronous, so the request is built and started only in the
            // state callback, on the given handler.
            cameraDevice.createCaptureSession(
                surfaces,
                createCallbackListener(
                    surfaces,
                    cameraCallbackListener,
                    callback,
                    handler,
                    cameraCharacteristics
                ),
                handler
            )
        } catch (e: CameraAccessException) {
            AxleLog.error(TAG, "Error accessing the camera.", e)
            cameraCallbackListener.onError(CameraError.CAMERA_UNAVAILABLE)
        }
    }

    fun stopCapture() {
        cameraDevice.close()
    }

    fun lockSettings() {
        // Both checks are needed: adapterSession is assigned before requestBuilder inside
        // onConfigured, and neither exists before configuration.
        if (this::requestBuilder.isInitialized && this::adapterSession.isInitialized){
            AxleLog.debug(TAG, "Locking camera settings to their current value")
            // This changes the shared builder, so the AF trigger and AE lock remain in every
            // request built from it later.
            requestBuilder.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_START
            )
            requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true)

            // Build new camera capture request with updated parameters
            val captureRequest = requestBuilder.build()

            // Replace C-A-S with the newly built request
            adapterSession.setRepeatingRequest(captureRequest, adapterCallback, adapterHandler)
        } else {
            AxleLog.warn(TAG, "Attempting to lock focus before starting camera")
        }
    }

    // region Helpers
    private fun createCallbackListener(
        surfaces: List<Surface>,
        listener: CameraCallbackListener,
        callback: CameraCaptureSession.CaptureCallback,
        handler: Handler,
        cameraCharacteristics: CameraCharacteristics
    ): CameraCaptureSession.StateCallback {
        return object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(captureSession: CameraCaptureSession) {
                AxleLog.debug(TAG, "CameraCaptureSession was configured")
                adapterSession = captureSession
                adapterCallback = callback
                adapterHandler = handler
                try {
                    // The CaptureRequestBuilder is shared between multiple instances of the CaptureRequest
                    setRequestBuilder(cameraCharacteristics)
                    for (surface in surfaces) {
                        requestBuilder.addTarget(surface)
                    }
                    val captureRequest = requestBuilder.build()
                    captureSession.setRepeatingRequest(captureRequest, callback, handler)
                    listener.onCameraRunning()
                } catch (e: CameraAccessException) {
                    AxleLog.error(TAG, "Error accessing the camera.", e)
                    listener.onError(CameraError.CAMERA_UNAVAILABLE)
                } catch (e: IllegalStateException) {
                    // IllegalStateException is caught too, since the session or device may already
                    // be closed when this callback runs.
                    AxleLog.error(TAG, "Error accessing the camera.", e)
                    listener.onError(CameraError.CAMERA_UNAVAILABLE)
                }
            }

            override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
                listener.onError(CameraError.INTERNAL_ERROR)
            }
        }
    }

    private fun setRequestBuilder(cameraCharacteristics: CameraCharacteristics) {
        // Each configure replaces the builder, so settings locked earlier are not carried over.
        requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        // Add all the controls we need to set
        // CONTROL_MODE
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)

        // SCENE_MODE
        val availableSceneModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES) ?: intArrayOf()
        if (!availableSceneModes.contains(CameraCharacteristics.CONTROL_SCENE_MODE_HDR)) {
            // TODO: Handle devices that don't support HDR scene modes
            AxleLog.info(TAG, "HDR is not supported on this device.")
        }
        // The scene mode is set to HDR regardless; the availability check above only logs.
        requestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_HDR)

        // AWB_MODE
        requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO)
        // AE_MODE
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
        // AE_TARGET_FPS_RANGE (below)
        val fpsRanges: Array<Range<Int>> = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            ?: arrayOf()
        // Filter out all available FPS ranges when the lowest value is less than 10
        val filteredFpsRanges: List<Range<Int>> = fpsRanges.filter { it.lower >= 10 }
        // Keeps the ranges with a lower bound of at least 10 and picks the smallest lower bound,
        // taking the first on ties. For example, [7,30], [15,30] and [30,30] give [15,30].
        val bestVideoFpsRange = filteredFpsRanges.minByOrNull { it.lower }
        requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, bestVideoFpsRange)
    }
    // endregion

}
