package com.amazon.axle.vbc.camera

import android.annotation.TargetApi
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.vision.camera.CameraError

import javax.inject.Inject

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class CameraCreator @Inject constructor(
        private val mCameraManager: CameraManager
) {
    /**
     * Open a camera device.
     *
     * <p>Open the named camera device.  If that fails due to Exceptions camera unavailable or
     * permission not granted, the CameraAvailableListener will be notified of the error, and
     * the camera device will not be opened.</p>
     *
     * @param cameraId a cameraID as returned by [CameraManager.getCameraIdList]
     * @param listener a listener to be notified
     * @param handler a [Handler] to process off the UI thread
     */
    open fun openCamera(
            cameraId: String,
            listener: CameraAvailableListener,
            handler: Handler
    ) {
        try {
            // The device is delivered asynchronously to onOpened; synchronous failures are
            // reported to the listener here instead.
            mCameraManager.openCamera(cameraId, createCallbackListener(listener), handler)
        } catch (e: CameraAccessException) {
            AxleLog.error(TAG, "Error accessing the camera.", e)
            listener.onError(CameraError.CAMERA_UNAVAILABLE)
        } catch (e: SecurityException) {
            AxleLog.error(TAG, "CAMERA permission not granted.", e)
            // Thrown when the CAMERA permission has not been granted.
            listener.onError(CameraError.PERMISSION_NOT_GRANTED)
        }
    }

    // region Helpers
    private fun createCallbackListener(listener: CameraAvailableListener): CameraDevice.StateCallback {
        return object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                listener.onCameraAvailable(device)
            }

            /**
             * Only logged; the listener is not told and the device is not closed here.
             */
            override fun onDisconnected(cameraDevice: CameraDevice) {
                AxleLog.debug(TAG, "The camera has disconnected.")
            }

            /**
             * Every device error code is mapped to CAMERA_UNAVAILABLE.
             */
            override fun onError(cameraDevice: CameraDevice, error: Int) {
                listener.onError(CameraError.CAMERA_UNAVAILABLE)
            }
        }
    }
    // endregion


    interface CameraAvailableListener {
        fun onCameraAvailable(device: CameraDevice)

        fun onError(error: CameraError)
    }

    companion object {
        private val TAG = CameraCreator::class.java.simpleName
    }
}
