/*
 * Exposes camera control to JavaScript as a React Native module that keeps no camera state of its
 * own. Each @ReactMethod reads the camera held by CameraComponentManager.managerInstance, calls
 * into it and reports through a Promise. The camera getter resolves on every access and throws
 * IllegalStateException when no component has created a camera, and most methods catch that and
 * reject. Recording starts from a RecordingSettings built from the JS arguments and stops by
 * resolving a map that holds the output path.
 */
package com.amazon.vf.camera.cameraManager

import android.hardware.camera2.CameraAccessException
import com.amazon.vf.camera.Camera
import com.amazon.vf.camera.cameraHelpers.CameraMissingActualFpsException
import com.amazon.vf.camera.cameraHelpers.CameraMissingOutputPathException
import com.amazon.vf.camera.cameraHelpers.CameraNotInitializedException
import com.amazon.vf.camera.cameraHelpers.RecordingSettings
import com.amazon.vf.camera.cameraHelpers.cameraTargetToStr
import com.amazon.vf.camera.cameraHelpers.isStreamingSupported
import com.amazon.vf.camera.frameProcessing.FrameProcessingManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableNativeArray

private const val TAG = "VFCameraManagerAndroid"

class CameraManager(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Captured once when the module is built, so later reassignments of moduleLogger are not seen
     * here.
     */
    private val log = CameraComponentManager.moduleLogger
    /**
     * Re-read on every access, so it follows a component that is recreated or dropped. If getName
     * has never run, reading managerInstance throws UninitializedPropertyAccessException instead.
     */
    private val camera: Camera
        get() = CameraComponentManager.managerInstance.camera
            ?: throw IllegalStateException("Attempted to access CameraManager without a created <CameraComponent/>.")
    private val frameProcessingManager: FrameProcessingManager
        get() = CameraComponentManager.managerInstance.frameProcessingManager
            ?: throw IllegalStateException("Attempted to access CameraManager without a created <CameraComponent/>.")




    override fun getName() = "VFCameraManager"

    fun subscribe() {}

    /**
     * Checks the field directly instead of using the camera getter, so it returns false where the
     * getter would throw.
     */
    private fun isCameraComponentRendered(): Boolean {
        return CameraComponentManager.managerInstance.camera != null
    }

    @ReactMethod
    fun isCameraInitialized(promise: Promise) {
        // With no rendered component this resolves false instead of rejecting.
        promise.resolve(if (isCameraComponentRendered()) camera.isModuleInitialized else false)
    }

    @ReactMethod
    fun isCameraRecording(promise: Promise) {
        promise.resolve(if (isCameraComponentRendered()) camera.isModuleRecording else false)
    }

    /**
     * Shared by both start methods. It resolves with the output URL read right after
     * startRecording returns. Any Throwable from building the settings, starting, or reading the
     * URL rejects the promise.
     */
    fun startRecordVideoInternal(
        filePrefix: String, extension: String, fileType: String, promise: Promise
    ) {
        try {
            log.info(TAG, "Start record video.")
            val recordingSettings =
                RecordingSettings(
                    log = log,
                    filePrefix = filePrefix,
                    fileExtension = extension,
                    filePixelFormat = fileType
                )
            camera.startRecording(recordingSettings)
            promise.resolve(camera.getOutputUrl())
        } catch (ex: Throwable) {
            log.error(
                TAG,
                "Error in startRecordVideo($filePrefix, $extension, $fileType)",
                ex
            )
            promise.reject(ex)
        }

    }

    @ReactMethod
    fun startRecordVideo(
        filePrefix: String,
        extension: String,
        fileType: String,
        promise: Promise
    ) {
        startRecordVideoInternal(filePrefix, extension, fileType, promise)
    }

    @ReactMethod
    fun startRecordVideoWithChunks(
        filePrefix: String,
        extension: String,
        fileType: String,
        maxFramesInChunk: Int,
        promise: Promise
    ) {
        startRecordVideoInternal(
            filePrefix,
            extension,
            fileType,
            promise
        )
    }

    @ReactMethod
    fun stopRecordVideo(promise: Promise) {
        try {
            log.info(TAG, "Stop record video")
            // The URL is read before stopping, so if reading it throws, stopRecording is never
            // called.
            val videoOutputUrl = camera.getOutputUrl()
            camera.stopRecording()

            // The map resolved to JS has the keys videoFilePath and depthFilePathKey.
            val res = Arguments.createMap()
            res.putString("videoFilePath", videoOutputUrl)
            // Depth files aren't used, so this stays blank.
            res.putString("depthFilePathKey", "")
            promise.resolve(res)
        } catch (ex: CameraMissingOutputPathException) {
            log.error(TAG, "Failed to get output path", ex)
            promise.reject(ex)
        } catch (ex: Throwable) {
            log.error(TAG, "Error in stopRecordVideo()", ex)
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun getOutputUrl(promise: Promise) {
        try {
            val outputUrl = camera.getOutputUrl()
            log.debug(TAG, "Get output Url: $outputUrl")
            promise.resolve(outputUrl)
        } catch (ex: CameraMissingOutputPathException) {
            log.error(TAG, "Failed to get output path", ex)
            promise.reject(ex)
        } catch (ex: Throwable) {
            log.error(TAG, "General error in getOutputUrl()", ex)
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun getStartRecordingTime(promise: Promise) {
        try {
            val res = camera.startRecordingTime
            log.info(TAG, "Get Start Recording Time: $res")
            // The value is passed through toString, so JS always receives a string.
            promise.resolve(res.toString())
        } catch (ex: Throwable) {
            log.error(TAG, "Error in getStartRecordingTime()", ex)
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun getAvailableOutputTargets(promise: Promise) {
        try {
            // Result order follows getTargetsConfigured. Each target is turned into its JS name
            // through the cameraTargetToStr lookup.
            val outputTargets = camera.getTargetsConfigured()
            val resArray: WritableArray = WritableNativeArray()
            for (outputTarget in outputTargets) {
                resArray.pushString(
                    cameraTargetToStr[outputTarget]
                )
            }
            log.info(TAG, "getAvailableOutputTargets() was called: resolve $resArray")
            promise.resolve(resArray)
        } catch (ex: Throwable) {
            log.error(TAG, "Error in getAvailableOutputTargets()", ex)
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun getLoggerOutputUrl(promise: Promise) {
        try {
            // Resolves a fixed value without consulting the camera.
            promise.resolve("mockUrl2")
        } catch (ex: Throwable) {
            log.error(TAG, "Error in getLoggerOutputUrl()", ex)
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun stopModule(promise: Promise) {
        log.debug(TAG, "Stop CameraManager module.")
        // Only logs and resolves null and does not touch the camera. Teardown happens in
        // CameraComponentManager.onDropViewInstance.
        promise.resolve(null)
    }

    @ReactMethod
    @Throws(CameraAccessException::class)
    fun getCameraMetadata(promise: Promise) {
        try {
            // Only CameraNotInitializedException and IllegalStateException are turned into
            // rejections here. Other exceptions
            // leave this method without resolving or rejecting the promise.
            promise.resolve(camera.cameraMetadata)
        } catch (ex: CameraNotInitializedException) {
            log.error(TAG, "Error in getCameraMetadata()", ex)
            promise.reject(ex)
        } catch (ex: IllegalStateException) {
            log.error(TAG, "Error in getCameraMetadata()", ex)
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun getActualFpsSinceRecording(promise: Promise) {
        try {
            val actualFps = camera.actualFpsSinceRecording
            log.info(TAG, "Camera's actual FPS since recording: $actualFps")
            promise.resolve(actualFps)
        } catch (ex: CameraMissingActualFpsException) {
            log.error(TAG, "Error in getActualFpsSinceRecording", ex)
            promise.reject(ex)
        } catch (ex: IllegalStateException) {
            log.error(TAG, "Error in getActualFpsSinceRecording", ex)
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun getSupportedStreamingType(promise: Promise) {
        // Needs no rendered component, because the answer depends only on isStreamingSupported.
        val res =
            if (isStreamingSupported(log)) "Stream" else "CompleteVideo"
        log.info(TAG, "Get supported streaming type:$res")
        promise.resolve(res)
    }

    @ReactMethod
    fun startStreamingSimuFrames(videoPath: String, numOfReps: Int, promise: Promise) {
        log.info(
            TAG,
            "startStreamingSimuFrames. videoPath = $videoPath. numOfReps = $numOfReps "
        )
        try {
            // Spins on the calling thread, with no timeout, until a component exists and its
            // module reports initialized. If that never happens, the method never returns and the
            // promise never settles. The null check comes first so the camera getter is not
            // reached while no component exists.
            while (CameraComponentManager.managerInstance.camera == null || !camera.isModuleInitialized) {
                // blocking
            }
            camera.mockCameraLoadNewContent(videoPath, numOfReps)
            // Resolves with an empty string once mockCameraLoadNewContent returns, and rejects
            // with anything it throws.
            promise.resolve("")
        } catch (ex: Throwable) {
            promise.reject(ex)
        }
    }

}
