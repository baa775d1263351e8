package com.amazon.wellness.jack.camera.cameraManager

import android.annotation.SuppressLint
import com.amazon.wellness.jack.camera.Camera
import com.amazon.wellness.jack.camera.CameraView
import com.amazon.wellness.jack.camera.cameraHelpers.CameraSettings
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * Class responsible for creating and maintaining CameraComponent, which is instance of the camera. Provides it preview
 * for the user. Also sets every camera property like resolution or video directory.
 */
abstract class CameraComponentManager : SimpleViewManager<CameraView>() {
    companion object {
        private const val TAG = "JackCameraComponentMng"
        /**
         * The static field holds this manager and, through it, a camera built from a view context,
         * hence the lint suppression; it is only set by createViewInstance, so reading it earlier
         * throws UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var managerInstance: CameraComponentManager
    }

    // Camera using this manager
    var camera: Camera? = null

    // User Settings which are setup by react properties methods
    private var cameraSettings = CameraSettings()

    /**
     * Create a <Camera> component.
     *
     * @see com.facebook.react.uimanager.ViewManager.createViewInstance
     */
    override fun createViewInstance(reactContext: ThemedReactContext): CameraView {
        AxleLog.debug(TAG, "createViewInstance()")

        // Close previous instance of camera before replacing it.
        if (camera != null) {
            AxleLog.warn(TAG,"this.camera was not null! closing it before setting it again")
            camera?.close()
        }

        // The new camera and managerInstance are set together, so CameraManager always reaches the
        // manager that created the most recent view.
        camera = createCameraInstance(reactContext)
        managerInstance = this

        // Non-null here because it was assigned one line above; the view returned to React is
        // whatever basicInit produces.
        return camera!!.basicInit()
    }

    /**
     * Create instance of camera. Camera class differ depending inherited class.
     */
    abstract fun createCameraInstance(reactContext: ThemedReactContext) : Camera

    /**
     * User API to set device type of the capture device.
     */
    @ReactProp(name = "deviceType")
    fun setDeviceType(view: CameraView, deviceType: String?) {
        cameraSettings.captureDevice.setDeviceType(deviceType)
    }

    /**
     * User API to set camera position.
     */
    @ReactProp(name = "cameraSide")
    fun setCameraSide(view: CameraView, cameraSide: String?) {
        cameraSettings.captureDevice.setPosition(cameraSide)
    }

    /**
     * Allow user to change resolution preset of the camera.
     */
    @ReactProp(name = "resolution")
    fun setResolution(view: CameraView, resolution: String?) {
        cameraSettings.captureDevice.setPreset(resolution)
    }

    /**
     * Output props only update the shared settings object; nothing reaches the camera until
     * onAfterUpdateTransaction passes the settings in.
     */
    @ReactProp(name = "outputOrientation")
    fun setOrientation(view: CameraView, outputOrientation: String?) {
        cameraSettings.output.setOrientation(outputOrientation)
    }

    @ReactProp(name = "outputCodec")
    fun setCodec(view: CameraView, outputCodec: String?) {
        cameraSettings.output.setCodec(outputCodec)
    }

    @ReactProp(name = "outputFrameWidth")
    fun setOutputWidth(view: CameraView, outputFrameWidth: Int?) {
        // A null prop is ignored rather than cleared, so removing the prop in JS keeps the last
        // value set.
        if (outputFrameWidth != null) {
            cameraSettings.output.frameWidth = outputFrameWidth
        }
    }

    @ReactProp(name = "outputFrameHeight")
    fun setOutputHeight(view: CameraView, outputFrameHeight: Int?) {
        if (outputFrameHeight != null) {
            cameraSettings.output.frameHeight = outputFrameHeight
        }
    }

    @ReactProp(name = "outputAvgBitrate")
    fun setAvgBitrate(view: CameraView, outputAvgBitrate: Int?) {
        if (outputAvgBitrate != null) {
            cameraSettings.output.avgBitrate = outputAvgBitrate
        }
    }

    @ReactProp(name = "outputFPS")
    fun setOutputFPS(view: CameraView, outputFPS: Int?) {
        if (outputFPS != null) {
            cameraSettings.output.fps = outputFPS
        }
    }

    @ReactProp(name = "outputOptimizeForStreaming")
    fun setOptimizationForStreaming(view: CameraView, optimizeForStreaming: Boolean?) {
        if (optimizeForStreaming != null) {
            cameraSettings.output.isOptimizeForStreaming = optimizeForStreaming
        }
    }

    @ReactProp(name = "outputDirectory")
    fun setOutputDirectory(view: CameraView, outputDirectory: String?) {
        if (outputDirectory != null) {
            cameraSettings.output.outputDirectory = outputDirectory
        }
    }

    @ReactProp(name = "canConfigureImageReader")
    fun setCanConfigureImageReader(view: CameraView, canConfigureImageReader: Boolean?) {
        if (canConfigureImageReader != null) {
            cameraSettings.captureDevice.canConfigureImageReader = canConfigureImageReader
        }
    }

    /**
     * Whether the capture device should use the disabled scene mode.
     */
    @ReactProp(name = "shouldUseDisabledSceneMode")
    fun setShouldUseDisabledSceneMode(view: CameraView, shouldUseDisabledSceneMode: Boolean?) {
        if (shouldUseDisabledSceneMode != null) {
            cameraSettings.captureDevice.shouldUseDisabledSceneMode = shouldUseDisabledSceneMode
        }
    }

    /* MOCK RELATED USER API */

    // Develop camera mode. It allow setup mock data as a camera footage.
    @ReactProp(name = "simulateCameraInput")
    fun setIsMock(view: CameraView, isMock: Boolean?) {
        // Logged before the null check so a missing value still shows up in the log.
        AxleLog.debug(TAG, "setIsMock = $isMock")
        if (isMock != null) {
            cameraSettings.isMockMode = isMock
        }
    }

    /**
     * Initialize camera instance with the user settings. This allow set every props that user needs and not calling
     * initialize every time. User set its camera first and then call initialize.
     *
     *
     * Called when view is mounted and the optional props are set.
     *
     * @see com.facebook.react.uimanager.ViewManager.onAfterUpdateTransaction
     */
    override fun onAfterUpdateTransaction(view: CameraView) {
        // Runs after every prop batch, so initializeModule may be called repeatedly with the same
        // settings object as props change.
        if (camera != null) {
            AxleLog.debug(TAG, "Initializing camera module with user settings")

            camera!!.initializeModule(cameraSettings)
        } else {
            AxleLog.error(TAG, "Camera is not initialized")
        }
    }

    /**
     * Dispose camera's instance and free up space. Called in cases when camera is
     * not used anymore.
     *
     * @see com.facebook.react.uimanager.ViewManager.onDropViewInstance
     */
    override fun onDropViewInstance(view: CameraView) {
        if (camera != null) {
            AxleLog.debug(TAG, "Dispose camera module with user settings")

            // The camera field is left set here; it is only cleared by CameraManager.stopModule or
            // replaced by the next createViewInstance.
            camera!!.onDropViewInstance()
        } else {
            AxleLog.debug(TAG, "Camera is not initialized. Nothing be disposed.")
        }
    }
}
