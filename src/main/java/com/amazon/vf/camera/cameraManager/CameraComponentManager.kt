/*
 * Bridges a native camera view into React Native. Each created view gets a fresh Camera and
 * FrameProcessingManager. React props are gathered into one CameraSettings object, and after every
 * prop batch that object is pushed into the camera through initializeModule. The companion keeps
 * the last instance whose getName ran, and CameraManager reaches the live camera and frame
 * processor through managerInstance, so getName must run before that module uses them. Dropping
 * the view destructs the frame processor, closes the camera and clears the camera reference in a
 * finally block.
 */
package com.amazon.vf.camera.cameraManager

import com.amazon.vf.camera.Camera
import com.amazon.vf.camera.CameraView
import com.amazon.vf.camera.cameraHelpers.CameraSettings
import com.amazon.vf.camera.frameProcessing.FrameProcessingManager
import com.amazon.vf.camera.logger.DefaultLogger
import com.amazon.vf.camera.logger.ICameraLogger
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class CameraComponentManager() : SimpleViewManager<CameraView>() {

    /**
     * Created once per manager, not once per view, so props set for an earlier view carry over to
     * a later one unless they are set again. It takes the companion's moduleLogger at
     * construction, so a logger assigned to moduleLogger later does not reach it.
     */
    private var cameraSettings: CameraSettings = CameraSettings(moduleLogger)
    var camera: Camera? = null
    var frameProcessingManager: FrameProcessingManager? = null

    companion object {
        private const val TAG = "VFCameraComponentMng"
        /**
         * Lateinit: reading it before any getName call throws
         * UninitializedPropertyAccessException.
         */
        lateinit var managerInstance: CameraComponentManager
        var moduleLogger: ICameraLogger = DefaultLogger()
    }

    /**
     * Besides returning the view name, this records the instance as managerInstance each time
     * React asks for the name.
     */
    override fun getName() = "VFCamera".also { managerInstance = this }

    override fun createViewInstance(reactContext: ThemedReactContext): CameraView {
        moduleLogger.debug(TAG, "createViewInstance()")

        // if this.camera wasn't closed before...
        if (this.camera != null) {
            moduleLogger.warn(
                TAG, "this.camera was not null! closing it before setting it again"
            )
            // Closes the earlier camera before its reference is replaced below, so that camera is
            // not left open.
            this.camera!!.close()
        }

        frameProcessingManager = FrameProcessingManager(log = moduleLogger)
        camera = Camera(reactContext = reactContext)
        // The CameraView returned by basicInit is the view React mounts. Both non-null assertions
        // hold because both fields were assigned just above.
        return camera!!.basicInit(
            logger = moduleLogger, frameProcessingManager = frameProcessingManager!!
        )
    }

    @ReactProp(name = "deviceType")
    fun setDeviceType(view: CameraView, deviceType: String) {
        cameraSettings.captureDevice.setDeviceType(deviceType)
    }

    @ReactProp(name = "cameraSide")
    fun setCameraSide(view: CameraView, cameraSide: String) {
        cameraSettings.captureDevice.setPosition(cameraSide)
    }

    @ReactProp(name = "resolution")
    fun setResolution(view: CameraView, resolution: String) {
        cameraSettings.captureDevice.setPreset(resolution)
    }

    @ReactProp(name = "outputOrientation")
    fun setOrientation(view: CameraView, outputOrientation: String) {
        cameraSettings.output.setOrientation(outputOrientation)
    }

    @ReactProp(name = "outputCodec")
    fun setCodec(view: CameraView, outputCodec: String) {
        cameraSettings.output.setCodec(outputCodec)
    }

    @ReactProp(name = "outputTargetsPriorities")
    fun setTargetsPriority(view: CameraView, outputTargetsPriorities: ReadableArray?) {

        // checking if user defined value are not null, and have a length != 0
        if (outputTargetsPriorities == null || outputTargetsPriorities.size() == 0) {
            moduleLogger.warn(
                TAG,
                "setTargetsPriority() was called with an empty list. default values will be used: " + cameraSettings.output.targetsPriority
            )
            return
        }

        moduleLogger.debug(TAG, "setTargetsPriority() was called with: $outputTargetsPriorities")
        val tmp = mutableListOf<String>()
        val userListSize = outputTargetsPriorities.size()
        for (i in 0 until userListSize) {
            // Order is kept: the element at index 0 goes first in the list passed to
            // setTargetsPriorityList.
            tmp.add(outputTargetsPriorities.getString(i)!!)
        }
        cameraSettings.output.setTargetsPriorityList(tmp)
        // Unlike the other props, priorities also go straight to a live camera. With no camera
        // yet, they are only stored and are applied through the next initializeModule.
        camera?.changeTargetsPriorities(cameraSettings.output.targetsPriority)
    }

    @ReactProp(name = "outputFrameWidth")
    fun setOutputWidth(view: CameraView, outputFrameWidth: Int?) {
        // A null value leaves the previous width unchanged, so clearing the prop in JS does not
        // reset it. The same holds for the height, bitrate, FPS, streaming and directory props
        // below.
        outputFrameWidth?.apply {
            cameraSettings.output.frameWidth = this
        }
    }

    @ReactProp(name = "outputFrameHeight")
    fun setOutputHeight(view: CameraView, outputFrameHeight: Int?) {
        outputFrameHeight?.apply {
            cameraSettings.output.frameHeight = this
        }
    }

    @ReactProp(name = "outputAvgBitrate")
    fun setAvgBitrate(view: CameraView, outputAvgBitrate: Int?) {
        outputAvgBitrate?.apply {
            cameraSettings.output.avgBitrate = this
        }
    }

    @ReactProp(name = "outputFPS")
    fun setOutputFPS(view: CameraView, outputFPS: Int?) {
        outputFPS?.apply {
            cameraSettings.output.fps = this
        }
    }

    @ReactProp(name = "outputOptimizeForStreaming")
    fun setOptimizationForStreaming(view: CameraView, optimizeForStreaming: Boolean?) {
        optimizeForStreaming?.apply {
            cameraSettings.output.isOptimizeForStreaming = this
        }
    }

    @ReactProp(name = "outputDirectory")
    fun setOutputDirectory(view: CameraView, outputDirectory: String?) {
        outputDirectory?.apply {
            cameraSettings.output.outputDirectory = this
        }
    }

    @ReactProp(name = "simulateCameraInput")
    fun setIsMock(view: CameraView, isMock: Boolean?) {
        moduleLogger.debug(TAG, "setIsMock = $isMock")
        // Unlike the other nullable props, a null here resets the flag to false instead of keeping
        // the old value.
        cameraSettings.isMock = isMock ?: false
    }

    override fun onAfterUpdateTransaction(view: CameraView) {
        // Keeps width at least as large as height before the camera sees the settings. For
        // example, width 720 and height 1280 become width 1280 and height 720. Equal values are
        // left as they are.
        if (cameraSettings.output.frameHeight > cameraSettings.output.frameWidth) {
            // swapping width & height
            cameraSettings.output.apply {
                val tmpWidth = frameWidth
                frameWidth = frameHeight
                frameHeight = tmpWidth
            }
        }
        if (this.camera == null) {
            moduleLogger.error(TAG, "Camera is not initialized")
        } else {
            moduleLogger.debug(TAG, "Initializing camera module with user settings")
            // Runs after every prop batch, so initializeModule can be called several times on the
            // same camera.
            this.camera!!.initializeModule(cameraSettings)
        }
    }

    override fun onDropViewInstance(view: CameraView) {
        moduleLogger.debug(TAG, "Stop CameraManager module.")
        try {
            if (frameProcessingManager != null) {
                moduleLogger.debug(TAG, "Dispose Frame Processing Manager")
                frameProcessingManager!!.destruct()
            }
            if (this.camera == null) {
                moduleLogger.debug(
                    TAG, "Camera is not initialized. Nothing be disposed."
                )
            } else {
                moduleLogger.info(
                    TAG, "Closing camera and nullifying camera instance (for garbage collection)."
                )
                // The Boolean from the camera separates closing it now from finding it already
                // closed. Both cases only change what is logged.
                if (camera!!.onDropViewInstance()) {
                    moduleLogger.debug(TAG, "CameraModule closed successfully.")
                } else {
                    moduleLogger.debug(TAG, "Camera is already closed.")
                }
            }
        } catch (ex: IllegalStateException) {
            moduleLogger.debug(
                TAG,
                "Error in onDropViewInstance-stopModule(): ${ex.message}"
            )
        } catch (ex: Throwable) {
            moduleLogger.error(TAG, "Error in stopModule()", ex)
        } finally {
            // Clears the camera on the companion's managerInstance, which may differ from this
            // object. Afterwards CameraManager sees no rendered component.
            managerInstance.camera = null
        }
    }

}
