/*
 * Shows a camera preview on a TextureView. Once the view's surface texture exists, it asks
 * CameraOrchestrator to start the camera for a set of sinks, including a built-in preview sink
 * that wraps that texture in a Surface. The orchestrator's callbacks are logged and passed on to
 * each registered CameraCallbackListener. Losing window focus stops the camera, and regaining it
 * restarts the camera if a texture is still held. Destroying the texture stops the camera and
 * drops the texture. setCaptureCallbackListener must be called before the texture becomes
 * available, because startCamera reads the lateinit captureCallback.
 */
package com.amazon.axle.vbc.camera

import android.annotation.TargetApi
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraManager
import android.util.AttributeSet
import android.util.Size
import android.view.Surface
import android.view.TextureView
import com.amazon.axle.vbc.twirl.TwirlView
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.vision.camera.ApplicationModule
import com.amazon.wellness.vision.camera.CameraError
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet

@TargetApi(21)
open class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextureView(context, attrs, defStyleAttr) {
    /**
     * Built-in preview sink. acquireSurface sets the held texture's buffer to the size that
     * determineBestSize picks from the offered sizes, then returns a new Surface over it. It
     * throws IOException if the texture has already been dropped. releaseSurface does nothing
     * here.
     */
    private val cameraPreviewSink = object : CameraOrchestrator.CameraSink() {
        override fun acquireSurface(sizes: Array<Size>): Surface {
            if (cameraPreviewSurfaceTexture == null)
                throw IOException("Camera callbacks received without a valid Surface.")

            val bestSize = determineBestSize(sizes)
            cameraPreviewSurfaceTexture!!.setDefaultBufferSize(bestSize.width, bestSize.height)
            return Surface(cameraPreviewSurfaceTexture)
        }

        override fun releaseSurface() {
        }

        // Asks for TwirlView's target heights at a 16:9 aspect ratio, and isUsable accepts any
        // list of sizes.
        override fun getTargetHeights() = TwirlView.TARGET_IMAGE_HEIGHTS

        override fun getAspectRatio() = Pair(16, 9)

        override fun isUsable(sizes: Array<Size>) = true
    }

    /**
     * Logs each orchestrator event. Running, stopped and error events are forwarded to the
     * registered listeners, while the list of available sizes is only logged.
     */
    private val orchestratorListener = object : CameraOrchestrator.CameraCallbackListener {
        override fun onCameraRunning() {
            AxleLog.info(TAG, "The camera is now running.")
            notifyCameraRunning()
        }

        override fun onCameraStopped() {
            AxleLog.info(TAG, "The camera is now stopped.")
            notifyCameraStopped()
        }

        override fun onCameraSizeAvailable(sizes: Array<Size>) {
            AxleLog.info(TAG, "The following camera sizes are available.")
            sizes.forEach {
                AxleLog.info(TAG, "${it.width}x${it.height}")
            }

            if (cameraPreviewSurfaceTexture == null) {
                AxleLog.error(TAG, "Camera callbacks received without a valid surface.")
            }
        }

        override fun onError(error: CameraError) {
            AxleLog.error(TAG, "The camera was unable to run because of %s.".format(error))
            notifyCameraError(error)
        }
    }

    private val oreManager: CameraManager = ApplicationModule.provideCameraManager(context)

    private val cameraCreator = CameraCreator(oreManager)
    protected val cameraOrchestrator = CameraOrchestrator(cameraCreator, oreManager)
    /**
     * Iterates over a snapshot, so adding a listener during a notification does not throw
     * ConcurrentModificationException.
     */
    private val cameraCallbackListeners: MutableSet<CameraCallbackListener> = CopyOnWriteArraySet()
    /**
     * Every start and stop passes this whole set, so sinks added or removed later take effect on
     * the next call.
     */
    private val cameraSinks = HashSet<CameraOrchestrator.CameraSink>().apply {
        add(cameraPreviewSink)
    }
    private var cameraPreviewSurfaceTexture: SurfaceTexture? = null
    private lateinit var captureCallback : CameraCaptureSession.CaptureCallback

    init {
        surfaceTextureListener = object : SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                AxleLog.debug(TAG, "onSurfaceTextureAvailable(..., $width, $height)")
                // Stored before startCamera, which returns early while the texture is null.
                cameraPreviewSurfaceTexture = surfaceTexture
                startCamera()
                forceScreenAwake()
            }

            override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                AxleLog.debug(TAG, "onSurfaceTextureSizeChanged(..., $width, $height)")
            }

            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                AxleLog.debug(TAG, "onSurfaceTextureDestroyed(...)")
                // The camera is stopped before the texture reference is cleared. Returning true
                // lets TextureView release the texture itself.
                stopCamera()
                cameraPreviewSurfaceTexture = null
                return true
            }

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
                // NOOP
            }
        }
    }

    /**
     * Focus loss calls the orchestrator directly without logging. Focus gain restarts only when a
     * texture is held, because the sink cannot build a Surface without one.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        if (hasWindowFocus) {
            if (cameraPreviewSurfaceTexture != null) {
                startCamera()
            }
        } else {
            cameraOrchestrator.stopCamera(cameraSinks)
        }
    }

    fun setCaptureCallbackListener(callback: CameraCaptureSession.CaptureCallback) {
        captureCallback = callback
    }

    fun addCameraCallbackListener(listener: CameraCallbackListener) {
        cameraCallbackListeners.add(listener)
    }
    fun addCameraSink(cameraSink : CameraOrchestrator.CameraSink){
        cameraSinks.add(cameraSink)
    }
    fun removeCameraSink(cameraSink: CameraOrchestrator.CameraSink){
        cameraSinks.remove(cameraSink)
    }

    private fun startCamera() {
        if (cameraPreviewSurfaceTexture == null) {
            AxleLog.error(TAG, "Camera connection attempted without a valid Surface.")
            return
        }
        try {
            // The orchestrator returns sinks that should no longer be used, and each is removed
            // from cameraSinks, so later starts and stops skip them. This can include the built-in
            // preview sink.
            cameraOrchestrator.startCamera(context, cameraSinks, orchestratorListener, captureCallback).forEach {
                removeCameraSink(it)
            }
        } catch (badState: IllegalStateException) {
            AxleLog.error(TAG, "Incorrect state transition while starting camera!", badState)
        }
    }

    private fun stopCamera() {
        AxleLog.debug(TAG, "stopCamera() called.")
        cameraOrchestrator.stopCamera(cameraSinks)
    }

    private fun notifyCameraRunning() {
        cameraCallbackListeners.forEach { it.onCameraRunning() }
    }

    private fun notifyCameraStopped() {
        cameraCallbackListeners.forEach { it.onCameraStopped() }
    }

    private fun notifyCameraError(error: CameraError) {
        cameraCallbackListeners.forEach { it.onCameraError(error) }
    }

    private fun forceScreenAwake() {
        // Nothing in this view sets keepScreenOn back to false.
        keepScreenOn = true
    }

    companion object {
        private const val TAG = "CameraView"
    }

    /**
     * Callbacks for outside code that wants to know when the camera is running, stopped or has
     * failed.
     */
    interface CameraCallbackListener {
        fun onCameraRunning()
        fun onCameraStopped()
        fun onCameraError(error: CameraError)

    }
}
