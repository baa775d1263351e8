package com.amazon.wellness.jack.camera.cameraManager

import com.amazon.wellness.jack.camera.Camera
import com.amazon.wellness.jack.camera.StreamingCamera
import com.amazon.wellness.jack.camera.cameraHelpers.RecordingSettings
import com.amazon.wellness.jack.camera.cameraHelpers.VideoClientExistsException
import com.amazon.wellness.jack.camera.cameraHelpers.isStreamingSupported
import com.amazon.wellness.platform.logging.AxleLog
import com.amazonaws.kinesisvideo.common.exception.KinesisVideoException
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File
import java.io.FileNotFoundException

/**
 * Provides methods to use with the Camera component
 * i.e. capture a frame, start recording, stop recording
 */
public class CameraManager(reactContext: ReactApplicationContext):
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        private val TAG = "Jack" + CameraManager::class.simpleName!!
    }

    override fun getName() = "CameraManager"

    /**
     * Returns current camera instance and throw exception if null
     */
    private fun getCamera(): Camera {
        // Throws UninitializedPropertyAccessException instead of the IllegalStateException below
        // if no component view was ever created.
        return CameraComponentManager.managerInstance.camera
                ?: throw IllegalStateException("Attempted to access CameraManager without a created <CameraComponent/>.")
    }

    /**
     * Prepares the camera for recording.
     */
    @ReactMethod
    fun prepareForRecordVideo(promise: Promise) {
        try {
            AxleLog.info(TAG, "Prepare for video record")
            getCamera().prepareForRecording()
            // Resolves with an empty string because the JS side only waits for completion.
            promise.resolve("")
        } catch (e: Exception) {
            AxleLog.error(TAG,"prepareForRecordVideo error: ${e.message}", e)
            promise.reject(e)
        }
    }

    /**
     * Starts recording a video
     *
     * @param filePrefix prefix of the video file
     * @param extension extension of the video
     * @param fileType type of the video file
     */
    @ReactMethod
    fun startRecordVideo(filePrefix: String?, extension: String?, fileType: String?, promise: Promise) {
        try {
            AxleLog.info(TAG,"Start record video.")
            val settings = RecordingSettings(filePrefix, extension, fileType)


            // Recording must start before outputUrl is read, since the response reports the path
            // of the file being recorded.
            getCamera().startRecording(settings)

            // Prepare result to send back
            val responseData = Arguments.createMap()
            // output video file
            responseData.putString("videoFilePath", getCamera().getOutputUrl())
            // no depth data
            responseData.putString("depthFilePathKey", "")

            promise.resolve(responseData)
        }
        catch (e: Exception) {
            AxleLog.error(TAG,
                "Error in startRecordVideo($filePrefix, $extension, $fileType)", e)
            promise.reject(e)
        }
    }

    /**
     * Loads a video file as mock camera content, waiting until the camera module is initialized.
     */
    @ReactMethod
    fun startStreamingSimuFrames(videoPath: String, numOfReps: Int, promise: Promise) {
        AxleLog.info(TAG, "startStreamingSimuFrames. videoPath = $videoPath. numOfReps = $numOfReps ")
        try {
            if (!File(videoPath).exists()) {
                throw FileNotFoundException("Path to video does not exist")
            }
            // Busy-waits on the calling thread in 100 ms steps with no timeout, until a view
            // exists and its module is initialized; it blocks forever if neither happens.
            while (CameraComponentManager.managerInstance.camera == null || !getCamera().isModuleInitialized) {
                Thread.sleep(100L)
            }
            getCamera().mockCameraLoadNewContent(videoPath, numOfReps)
            promise.resolve("")
        }
        catch (e: Throwable) {
            promise.reject(e)
        }
    }

    /**
     * maxFramesInChunk is accepted for API compatibility and ignored.
     */
    @ReactMethod
    fun startRecordVideoWithChunks(filePrefix: String?, extension: String?, fileType: String?, maxFramesInChunk: Int, promise: Promise) {
        // Chunks are not used here; records as a single video.
        startRecordVideo(filePrefix, extension, fileType, promise)
    }

    /**
     * Stops recording a video
     */
    @ReactMethod
    fun stopRecordVideo(promise: Promise) {
        try {
            AxleLog.info(TAG,"Stop record video.")
            // outputUrl is read after stopping so the response names the finished file.
            getCamera().stopRecording()
            // Prepare result to send back
            val responseData = Arguments.createMap()
            // output video file
            responseData.putString("videoFilePath", getCamera().getOutputUrl())
            // no depth data
            responseData.putString("depthFilePathKey", "")

            promise.resolve(responseData);
        }
        catch (e: Exception) {
            AxleLog.error(TAG,"Error in stopRecordVideo()",e)
            promise.reject(e)
        }
    }

    /**
     * This method initializes the video client of the streaming camera
     */
    @ReactMethod
    @Throws(VideoClientExistsException::class, KinesisVideoException::class)
    fun initVideoClient(accessKeyId: String?, secretAccessKey: String?, sessionToken: String?, promise: Promise) {
        // As in the other methods, failures here are caught and reject the promise.
        AxleLog.debug(TAG,"CameraManager.initVideoClient")

        try {
            // The cast throws ClassCastException when the active component is the recording camera.
            val camera = getCamera() as StreamingCamera
            camera.initVideoClient(accessKeyId, secretAccessKey, sessionToken)

            promise.resolve(true)
        }
        catch (e: Exception) {
            AxleLog.error(TAG,"Error in initVideoClient()",e)
            promise.reject(e)
        }
    }

    /**
     * Prepare streaming for the given stream
     */
    @ReactMethod
    fun prepareStream(streamName: String?, promise: Promise) {
        AxleLog.debug(TAG,"CameraManager.prepareStream")

        try {
            // Same cast as initVideoClient: works only with the streaming component.
            val camera = getCamera() as StreamingCamera

            camera.prepareStream(streamName)
            promise.resolve(true)
        }
        catch (e: Exception) {
            AxleLog.error(TAG,"Error in prepareStream()",e)
            promise.reject(e)
        }
    }

    /**
     * Method used to get output path to the video.
     */
    @ReactMethod
    fun getOutputUrl(promise: Promise) {
        try {
            val outputUrl = getCamera().getOutputUrl()
            AxleLog.debug(TAG,"Get output Url: $outputUrl")
            promise.resolve(outputUrl)
        }
        catch (e: Exception) {
            AxleLog.error(TAG,"Error in getOutputUrl()",e)
            promise.reject(e)
        }
    }

    /**
     * Mock method used to get log output path
     */
    @ReactMethod
    fun getLoggerOutputUrl(promise: Promise) {
        try {
            // Fixed placeholder value; no logger path is looked up.
            val outputUrl = "mockUrl2"
            promise.resolve(outputUrl)
        }
        catch (e: Exception) {
            AxleLog.error(TAG,"Error in getLoggerOutputUrl()",e)
            promise.reject(e)
        }
    }

    /**
     * Method used when to close camera module a clean it.
     */
    @ReactMethod
    fun stopModule() {
        AxleLog.debug(TAG,"Stop CameraManager module.")

        try {
            // getCamera never returns null, so the else branch is unreachable; a missing camera
            // arrives as the IllegalStateException caught below.
            if (getCamera() != null) {
                // close the camera; its instance is nullified in 'finally' so it gets garbage collected.
                AxleLog.info(TAG, "Closing camera and nullifying camera instance (for garbage collection).")
                // close returns false when the camera was already closed, which is logged but not
                // treated as an error.
                if (getCamera().close()) {
                    AxleLog.debug(TAG, "CameraModule closed successfully.")
                }
                else {
                    AxleLog.debug(TAG, "Camera is already closed.")
                }
            }
            else {
                AxleLog.debug(TAG,"Camera module is not active. StopModule request cancelled.")
            }
        }
        catch (e: IllegalStateException) {
            // A missing camera is routine here, so it is logged at debug level rather than as an
            // error.
            AxleLog.debug(TAG,"Error in stopModule(): ${e.message}")
        }
        catch (e: Exception) {
            AxleLog.error(TAG,"Error in stopModule()",e)
        }
        finally {
            // nullify manager's instance of camera so it can be later garbage collected
            CameraComponentManager.managerInstance.camera = null
        }
    }

    @ReactMethod
    fun getCameraMetadata(promise: Promise) {
        try {
            // Mock values
            val metadata = Arguments.createMap()
            metadata.putString("no", "thing")
            promise.resolve(metadata)
        }
        catch (e: Exception) {
            AxleLog.error(TAG,"Error in getCameraMetadata()",e)
            promise.reject(e)
        }
    }

    /**
     * Resolves whether the camera is initialized.
     */
    @ReactMethod
    fun isCameraInitialized(promise: Promise) {
        try {
            AxleLog.info(TAG, "Check if camera is initialized")
            promise.resolve(getCamera().isCameraInitialized)
        }
        catch (e: Exception) {
            AxleLog.error(TAG,"Error in isCameraInitialized()",e)
            promise.reject(e)
        }
    }

    /**
     * Resolves "Stream" if streaming is supported, otherwise "CompleteVideo".
     */
    @ReactMethod
    fun getSupportedStreamingType(promise: Promise) {
        // The string values are what the JS side compares against.
        val typeName = if (isStreamingSupported()) "Stream" else "CompleteVideo"
        AxleLog.info(TAG, "Get supported streaming type:$typeName")
        promise.resolve(typeName)
    }
}
