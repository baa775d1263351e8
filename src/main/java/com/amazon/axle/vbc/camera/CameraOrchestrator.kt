package com.amazon.axle.vbc.camera

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import androidx.core.content.ContextCompat
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.vision.camera.CameraError
import com.amazon.wellness.vision.camera.CameraFinder
import java.io.IOException
import javax.inject.Inject

/**
 * Pipes camera frames to sinks where they can be consumed
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CameraOrchestrator @Inject constructor(
    private val cameraCreator: CameraCreator,
    private val cameraManager: CameraManager,
    private var cameraAdapter: CameraAdapter? = null
) {

    interface CameraCallbackListener {
        fun onCameraRunning()
        fun onCameraSizeAvailable(sizes: Array<Size>)
        fun onCameraStopped()
        fun onError(error: CameraError)
    }

    abstract class CameraSink {
        @Throws(IOException::class)
        abstract fun acquireSurface(sizes: Array<Size>): Surface
        abstract fun releaseSurface()
        abstract fun getAspectRatio(): Pair<Int, Int>
        abstract fun getTargetHeights(): IntArray
        abstract fun isUsable(sizes: Array<Size>): Boolean

        // Helper for choosing a capture size, used within this module
        internal fun determineBestSize(sizes: Array<Size>): Size {
            // Later heights are never examined for a non-empty sizes, because the
            // aspect-ratio-free fallback below always returns on the first height.
            for (targetHeight in getTargetHeights()) {
                // Check for matching aspect ratios
                // Return the smallest result that is at least targetHeight
                // If none available then return the largest result that is less than targetHeight
                sizes.filter {
                    // Cross-multiplied so no division or rounding is needed: with aspectRatio (16,
                    // 9), a 1920x1080 size gives 1080*16 == 1920*9.
                    it.height * getAspectRatio().first == it.width * getAspectRatio().second
                }.also {
                    if (it.isNotEmpty()) {
                        // Prefer the smallest matching size that still reaches the target: for
                        // target 720 with 480, 720 and 1080 available, 720 is returned.
                        it.filter { size -> size.height >= targetHeight }
                            .minByOrNull { size -> size.height }?.also { size ->
                                return size
                            }
                        // Only reached when no matching size reaches the target, so the largest
                        // smaller one is taken instead.
                        it.filter { size -> size.height < targetHeight }
                            .maxByOrNull { size -> size.height }?.also { size ->
                                return size
                            }
                    }
                }
                // Check for transpose of the aspect ratio
                sizes.filter {
                    // Same test with width and height swapped, so a 1080x1920 portrait size also
                    // matches (16, 9); heights are then compared against width.
                    it.width * getAspectRatio().first == it.height * getAspectRatio().second
                }.also {
                    if (it.isNotEmpty()) {
                        it.filter { size -> size.width >= targetHeight }
                            .minByOrNull { size -> size.width }?.also { size ->
                                return size
                            }
                        it.filter { size -> size.width < targetHeight }
                            .maxByOrNull { size -> size.width }?.also { size ->
                                return size
                            }
                    }
                }
                // Fall back to any size, ignoring the aspect ratio
                sizes.filter { size -> size.height >= targetHeight }
                    .minByOrNull { size -> size.height }?.also { size ->
                        return size
                    }
                sizes.filter { size -> size.height < targetHeight }
                    .maxByOrNull { size -> size.height }?.also { size ->
                        return size
                    }
            }
            // Reached only when every entry of targetHeights found nothing, which happens only
            // when sizes is empty, since the final fallback pair returns for any non-empty sizes.
            throw IllegalArgumentException("Target height: " +
                "${getTargetHeights().contentToString()} unachievable with " +
                sizes.joinToString { "[${it.width}, ${it.height}]" })
        }
    }

    /**
     * Started once per instance and never quit in this class; camera open and capture callbacks
     * are all delivered on it.
     */
    private val callbackThread = HandlerThread("CameraCallbacks").also { it.start() }
    private val callbackThreadHandler = Handler(callbackThread.looper)

    private var cameraStarted: Boolean = false
    private var cameraCallbackListener: CameraCallbackListener? = null
    /** Counts the camera opens requested; a device that arrives for an earlier one is closed. */
    private var cameraOpenRequest = 0

    /**
     * Initialize a new [CameraCaptureSession], attach [cameraSinks] as targets for a repeating
     * capture request, then call [CameraCaptureSession.CaptureCallback.onCaptureStarted] or
     * [CameraCallbackListener.onError]
     *
     * @param [context] A [Context] with which we can check camera permissions
     * @param [cameraSinks] Sinks where Camera frames can be piped to
     * @param [callbackListener] Contains callbacks that are executed when hardware is ready or fails
     * @param [captureListener] A [CameraCaptureSession.CaptureCallback]
     * @return A [Collection] of [CameraSink]s that cannot be used
     */
    fun startCamera(
        context: Context,
        cameraSinks: Collection<CameraSink>,
        callbackListener: CameraCallbackListener,
        captureListener: CameraCaptureSession.CaptureCallback
    ): Collection<CameraSink> {
        if (cameraStarted) {
            AxleLog.error(TAG, "startCamera() called when the camera has already been started")
            return emptyList()
        }
        // Set before the permission and lookup checks; each failed check below clears it again.
        cameraStarted = true

        if (!checkPermissions(context)) {
            cameraStarted = false
            callbackListener.onError(CameraError.PERMISSION_NOT_GRANTED)
            return emptyList()
        }

        // Get the camera id
        val cameraIdResult = CameraFinder.findCamera(cameraManager)
        // Each failure reports through onError and returns an empty list, so callers cannot tell
        // rejected sinks from a start that never happened.
        if (!cameraIdResult.isSuccess) {
            cameraStarted = false
            callbackListener.onError(cameraIdResult.error)
            return emptyList()
        }
        val cameraId = cameraIdResult.value

        val cameraSizeResult = CameraFinder.getCameraSizes(cameraManager, cameraId)
        if (!cameraSizeResult.isSuccess) {
            cameraStarted = false
            callbackListener.onError(cameraSizeResult.error)
            return emptyList()
        }
        callbackListener.onCameraSizeAvailable(cameraSizeResult.value)
        val cameraCharacteristics =
            cameraManager.getCameraCharacteristics(cameraId)

        return configureOpenCamera(
            cameraSinks, callbackListener, captureListener, cameraCharacteristics
        )
    }

    fun configureOpenCamera(
        cameraSinks: Collection<CameraSink>,
        callbackListener: CameraCallbackListener,
        captureListener: CameraCaptureSession.CaptureCallback,
        cameraCharacteristics: CameraCharacteristics
    ): Collection<CameraSink> {
        val rejectedCameraSinks: MutableList<CameraSink> = ArrayList()
        // Get the camera id
        val cameraId = CameraFinder.findCamera(cameraManager).value
        val cameraSizeResult = CameraFinder.getCameraSizes(cameraManager, cameraId)

        val surfaces = mutableListOf<Surface>()
        cameraSinks.forEach { cameraSink ->
            try {
                // Unusable sinks are returned to the caller; a sink whose acquireSurface throws is
                // only logged and is in neither the surfaces nor the returned list.
                if (cameraSink.isUsable(cameraSizeResult.value)) {
                    surfaces.add(cameraSink.acquireSurface(cameraSizeResult.value))
                } else {
                    rejectedCameraSinks.add(cameraSink)
                }
            } catch (iOException: IOException) {
                AxleLog.error(TAG, "Caught an IOException while acquiring a Surface", iOException)
            }
        }

        val openRequest = synchronized(this) { ++cameraOpenRequest }
        cameraCreator.openCamera(
            cameraId,
            object : CameraCreator.CameraAvailableListener {
                // Runs on callbackThread, so this check and the assignments below happen after
                // configureOpenCamera has already returned.
                override fun onCameraAvailable(device: CameraDevice) {
                    synchronized(this@CameraOrchestrator) {
                        // The camera was stopped, or stopped and started again, while the device
                        // was opening.
                        if (!cameraStarted || openRequest != cameraOpenRequest) {
                            device.close()
                            return
                        }
                        // A second device arriving while one adapter is held is dropped without
                        // opening a capture or notifying the listener.
                        if (cameraAdapter != null) {
                            AxleLog.error(
                                TAG,
                                "A camera is available, but some camera is already in use. Not proceeding."
                            )
                            return
                        }
                        val instance = CameraAdapter(device)
                        openCamera(
                            instance,
                            callbackListener,
                            captureListener,
                            surfaces,
                            callbackThreadHandler,
                            cameraCharacteristics
                        )
                        // Stored only after startCapture has been called, so a stopCamera() before
                        // this point finds no adapter and cancels the pending start instead.
                        cameraAdapter = instance
                        cameraCallbackListener = callbackListener
                    }
                }

                override fun onError(error: CameraError) {
                    callbackListener.onError(error)
                }
            },
            callbackThreadHandler
        )
        return rejectedCameraSinks
    }

    /**
     * Stop the capture, notify [CameraCallbackListener.onCameraStopped] and release the
     * surfaces of [cameraSinks]
     */
    fun stopCamera(cameraSinks: Collection<CameraSink>) {
        synchronized(this) {
            if (cameraStarted && cameraAdapter == null) {
                // The device has not opened yet; it is closed when it arrives.
                cameraStarted = false
                cameraSinks.forEach { cameraSink -> cameraSink.releaseSurface() }
                return
            }
            if (!cameraStarted || cameraAdapter == null || cameraCallbackListener == null) {
                AxleLog.error(TAG, "stopCamera() called when no camera has been initialized.")
                return
            }
            // The listener is notified before capture stops and before surfaces are released, so it
            // may still see frames in flight.
            cameraCallbackListener?.onCameraStopped()
            cameraAdapter?.stopCapture()
            cameraSinks.forEach { cameraSink -> cameraSink.releaseSurface() }
            // cameraCallbackListener is left set; the next successful open overwrites it.
            cameraAdapter = null
            cameraStarted = false
        }
    }

    @Throws(CameraAccessException::class)
    fun lockSettings() {
        // Does nothing when no camera is open.
        cameraAdapter?.lockSettings()
    }

    private fun openCamera(
        cameraAdapter: CameraAdapter,
        cameraCallbackListener: CameraCallbackListener,
        captureListener: CameraCaptureSession.CaptureCallback,
        surface: List<Surface>,
        handler: Handler,
        cameraCharacteristics: CameraCharacteristics
    ) {
        cameraAdapter.startCapture(
            surface,
            object : CameraAdapter.CameraCallbackListener {
                override fun onCameraRunning() {
                    cameraCallbackListener.onCameraRunning()
                }

                override fun onError(error: CameraError) {
                    cameraCallbackListener.onError(error)
                }
            },
            captureListener,
            handler,
            cameraCharacteristics
        )
    }

    companion object {
        private const val TAG = "CameraOrchestrator"

        private fun checkPermissions(context: Context): Boolean =
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
    }
}
