/*
 * Drives an Android camera2 device for a React Native view, streaming into a preview surface, a
 * recorder surface and an image reader. initializeModule prepares the surfaces and registers the
 * preview callback, whose surfaceCreated opens the camera; onOpened builds a capture session and
 * onConfigured issues the first preview repeating request, which sets isCameraInitialized.
 * startRecording needs that flag and swaps in a record-template request, and stopRecording puts a
 * preview request back. The flags inherited from Camera plus captureSessionInitilized carry state
 * between these asynchronous callbacks, and in mock mode the camera2 calls are skipped.
 */
package com.amazon.wellness.jack.camera

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.os.HandlerThread
import android.view.Surface
import android.view.SurfaceHolder

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.jack.camera.cameraHelpers.CameraAlreadyRecordingException
import com.amazon.wellness.jack.camera.cameraHelpers.CameraMissingOutputPathException
import com.amazon.wellness.jack.camera.cameraHelpers.CameraNotInitializedException
import com.amazon.wellness.jack.camera.cameraHelpers.CameraSettings
import com.amazon.wellness.jack.camera.cameraHelpers.RecordingSettings
import com.amazon.wellness.jack.camera.cameraHelpers.VideoRecorder
import com.amazon.wellness.jack.react.rotateVideoBlocking
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.shims.SurfaceHolderCallbackShim
import com.facebook.react.uimanager.ThemedReactContext

import java.io.IOException

/**
 * The default buildConstants reports the running device's Build.MODEL; a caller can pass its own
 * implementation instead.
 */
class RecordingCamera(
    reactContext: ThemedReactContext,
    val buildConstants: BuildConstants = object : BuildConstants {
        override val model = Build.MODEL
    },
) : Camera(reactContext) {

    // Started as soon as the object is built, and stopped only by quitSafely in close.
    private val cameraThread = HandlerThread("JackCameraThread").apply { start() }

    // Assigned in onConfigured; reading this lateinit before then throws
    // UninitializedPropertyAccessException, so stopRecording checks captureSessionInitilized
    // first.
    private lateinit var captureSession: CameraCaptureSession
    private var captureSessionInitilized: Boolean = false

    // Assigned in onOpened and replaced each time startCameraSession reopens the camera.
    private lateinit var cameraDevice: CameraDevice

    // A fresh recorder is built on every startRecording; isRecordingInitialized tells the other
    // methods whether this field holds a value yet.
    private lateinit var videoRecorder: VideoRecorder

    // isModuleInitialized is set only after the recorder surface, the preview callback and the
    // image reader have all been set up.
    override fun initializeModule(settings: CameraSettings) {
        super.initializeModule(settings)
        initializeRecorderSurface(cameraSettings.output)
        initializePreview()
        initializeImageReader()
        isModuleInitialized = true
        AxleLog.debug("JackCameraModule", "Camera Module initialization finished")
    }

    // Preview and record requests both call this, so both use the same scene mode.
    private fun getSceneMode(): Int {
        return if (shouldUseDisabledSceneMode) {
            AxleLog.info(
                "JackCameraModule",
                "Scene mode 'Sports' not supported on this device, use Scene mode 'Disabled' instead."
            )
            CaptureRequest.CONTROL_SCENE_MODE_DISABLED
        } else {
            CaptureRequest.CONTROL_SCENE_MODE_SPORTS
        }
    }

    // The preview holder's lifecycle drives the camera: creation opens the device, and destruction
    // marks the session for a rebuild.
    private fun initializePreview() {
        val previewHolder = cameraView.surfaceView.holder
        preview = previewHolder
        mockCameraWrapper.setPreviewIfNeeded(preview)

        preview.addCallback(object : SurfaceHolderCallbackShim {
            override fun surfaceCreated(holder: SurfaceHolder?) {
                AxleLog.debug("JackCameraModule", "surfaceView.holder.surfaceCreated()")
                mockCameraWrapper.restartIfNeeded()
                startCameraSession()
            }

            // Size or format changes do not reconfigure the session.
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                AxleLog.debug("JackCameraModule", "surfaceView.holder.surfaceDestroyed()")
                // Only sets a flag; prepareForRecording does the rebuild, and only when the image
                // reader cannot share the session.
                shouldRecreateCameraSession = true
            }
        })
    }

    @SuppressLint("MissingPermission")
    private fun startCameraSession() {
        AxleLog.info("JackCameraModule", "startCameraSession()")
        // Mock mode marks the camera initialized without opening hardware, so the check in
        // startRecording still passes.
        if (isMockMode) {
            isCameraInitialized = true
            AxleLog.info("JackCameraModule", "mock camera mode enabled- exiting")
            return
        }

        // When the surface is recreated, the device opened earlier is closed before openCamera is
        // called again.
        if (isCameraInitialized) {
            AxleLog.info("JackCameraModule", "NOTE: Camera stopped and now starts again")
            cameraDevice.close()
        }
        // The counter is 1.0 when sports mode is used and 0.0 when the disabled mode replaces it;
        // the finally block records the event even if addCounter throws.
        val serviceMetrics: ServiceMetrics = metrics
        val metricsClient: Metrics = serviceMetrics.metrics
        val event: MetricEvent = metricsClient.createMetricEvent(serviceMetrics.serviceName, "startCameraSession")
        try {
            event.addCounter(
                "doesSupportSportsMode",
                if (shouldUseDisabledSceneMode) 0.0 else 1.0
            )
        } finally {
            metricsClient.recordMetric(event, null)
        }

        val cameraManager =
            reactContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        // openCamera returns at once; the device arrives later in onOpened, on cameraHandler.
        cameraManager.openCamera(
            cameraId,
            object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    AxleLog.debug("JackCameraModule", "startCameraSession - cameraManager.onOpened()")
                    cameraDevice = camera
                    // With canConfigureImageReader the session is built over preview, recorder and
                    // image reader, so recording needs no rebuild; otherwise it holds only preview
                    // and image reader. Either way the first request leaves the recorder out.
                    val targetSurfaceList = if (canConfigureImageReader) {
                        getTargetSurfaces(withRecording = true, withImageReader = true)
                    } else {
                        getTargetSurfaces(withRecording = false, withImageReader = true)
                    }

                    createCaptureSession(
                        targetSurfaces = targetSurfaceList,
                        startRecording = false,
                        startImageReader = true
                    )
                }

                override fun onDisconnected(camera: CameraDevice) {
                    AxleLog.debug("JackCameraModule", "startCameraSession - cameraManager.onDisconnected()")
                }

                // Any device error tears down the whole module through close.
                override fun onError(camera: CameraDevice, error: Int) {
                    AxleLog.error("JackCameraModule", "startCameraSession - cameraManager.onError(), CameraID:${camera.id} StateCallbackErrorCode:$error.")
                    close()
                }
            },
            cameraHandler
        )
    }

    // The preview is always first; for example withRecording = true and withImageReader = false
    // gives [preview, recorder]. A read-only copy is returned.
    private fun getTargetSurfaces(withRecording: Boolean, withImageReader: Boolean): List<Surface> {
        val surfaceList = mutableListOf<Surface>(preview.surface)
        if (withRecording) {
            surfaceList.add(recorderSurface)
        }
        if (withImageReader) {
            surfaceList.add(imageReader.surface)
        }
        return surfaceList.toList()
    }

    // Session creation is asynchronous, and the first repeating request is sent only from
    // onConfigured. Under camera2 a request may target only surfaces among the session's
    // configured outputs.
    private fun createCaptureSession(
        targetSurfaces: List<Surface>,
        startRecording: Boolean,
        startImageReader: Boolean,
    ) {
        AxleLog.debug("JackCameraModule", "onCameraOpened()")
        val stateCallback =
            object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    captureSession = session
                    captureSessionInitilized = true
                    setCameraSessionRequest(startRecording, startImageReader)
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    AxleLog.error("JackCameraModule", "stateCallback.onConfigureFailed()")
                    close()
                }
            }

        try {
            cameraDevice.createCaptureSession(targetSurfaces, stateCallback, cameraHandler)
        } catch (e: CameraAccessException) {
            // The failure is only logged, with no retry; it is logged as an error only while the
            // camera view is still available.
            if (!isCameraViewAvailable) {
                // If camera view is no longer available, we can't create the capture session.
                AxleLog.info("JackCameraModule", "Failed to create camera session - camera view dropped.")
            } else {
                AxleLog.error("JackCameraModule", "Failed to create camera session.", e)
            }
        }
    }

    // Builds a preview-template request and sets it as the repeating request, replacing any
    // earlier one. Outside mock mode, only this method sets isCameraInitialized to true.
    private fun setCameraSessionRequest(startRecording: Boolean, startImageReader: Boolean) {
        AxleLog.debug("JackCameraModule", "onCaptureSessionInitialized()")
        if (isMockMode) {
            AxleLog.info("JackCameraModule", "mock camera mode enabled- exiting")
            return
        }

        val builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)

        val targetSurfaces = getTargetSurfaces(withRecording = startRecording, withImageReader = startImageReader)
        for (surface in targetSurfaces) {
            builder.addTarget(surface)
        }

        // Recording uses the same FPS range and scene mode, so the exposure settings match when
        // the two requests swap.
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, bestFPSRange)
        builder.set(CaptureRequest.CONTROL_SCENE_MODE, getSceneMode())

        val request = builder.build()

        // The capture callback is empty, so per-frame results are ignored.
        captureSession.setRepeatingRequest(
            request,
            object : CameraCaptureSession.CaptureCallback() {},
            cameraHandler
        )

        isCameraInitialized = true
        AxleLog.info("JackCameraModule", "Capture session initialized!")
    }

    // The rotated copy is written next to the source under the same name plus a suffix, for
    // example "/a/b.mp4" becomes "/a/b.mp4_rotated". The call blocks until rotation finishes, and
    // then both paths go to the base class.
    @Throws(InterruptedException::class)
    override fun mockCameraLoadNewContent(path: String, numOfReps: Int) {
        val rotatedPath = path + "_rotated"
        rotateVideoBlocking(path, rotatedPath)
        super.mockCameraLoadNewContent(rotatedPath, path, numOfReps)
    }

    // The session is rebuilt only when the image reader cannot share it and the preview surface
    // was destroyed. The rebuilt session holds preview and recorder without the image reader. The
    // metric records 1.0 when a rebuild happens.
    override fun prepareForRecording() {
        val willReinitCameraSession = (!canConfigureImageReader && shouldRecreateCameraSession)
        val serviceMetrics: ServiceMetrics = metrics
        val metricsClient: Metrics = serviceMetrics.metrics
        val event: MetricEvent = metricsClient.createMetricEvent(serviceMetrics.serviceName, "prepareForRecording")
        try {
            event.addCounter("willReinitCameraSession", if (willReinitCameraSession) 1.0 else 0.0)
        } finally {
            metricsClient.recordMetric(event, null)
        }
        if (willReinitCameraSession) {
            AxleLog.info("JackCameraModule", "Reinitialize camera session")
            try {
                captureSession.close()
                val includeImageReader = false
                createCaptureSession(
                    targetSurfaces = getTargetSurfaces(withRecording = true, withImageReader = includeImageReader),
                    startRecording = false,
                    startImageReader = includeImageReader
                )
                // createCaptureSession catches CameraAccessException itself, so this flag is
                // cleared even if that creation failed.
                shouldRecreateCameraSession = false
            } catch (e: Exception) {
                AxleLog.error("JackCameraModule", "Failed to prepare for recording with ${e.message}")
            }
        }
    }

    @Throws(
        CameraAccessException::class,
        CameraAlreadyRecordingException::class,
        CameraNotInitializedException::class,
        IOException::class
    )
    // Each call builds a new VideoRecorder on the output path. The record-template request
    // replaces the preview request before the recorder starts, and it targets preview and
    // recorder, plus the image reader when the session holds it.
    override fun startRecording(recordingSettings: RecordingSettings) {
        if (!isCameraInitialized)
            throw CameraNotInitializedException("Camera is not initialized, it can't start recording yet!")

        // Only a recorder that is still running blocks a new start; a finished one is simply
        // replaced.
        if (isRecordingInitialized) {
            if (videoRecorder.isRecording) {
                throw CameraAlreadyRecordingException("Camera is already recording!")
            }
        }

        // Mock mode runs the recorder on its surface without any camera request.
        if (isMockMode) {
            videoRecorder = VideoRecorder(cameraSettings.output, recordingSettings)
            videoRecorder.initRecorder(reactContext, recorderSurface)
            videoRecorder.startRecorder()
            isRecordingInitialized = true
            return
        }

        AxleLog.debug(
            "JackCameraModule", "Starting camera recording with following params: $recordingSettings"
        )
        videoRecorder = VideoRecorder(cameraSettings.output, recordingSettings)
        videoRecorder.initRecorder(reactContext, recorderSurface)
        isRecordingInitialized = true

        val builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)

        val targetSurfaces = getTargetSurfaces(withRecording = true, withImageReader = canConfigureImageReader)
        for (surface in targetSurfaces) {
            builder.addTarget(surface)
        }

        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, bestFPSRange)
        builder.set(CaptureRequest.CONTROL_SCENE_MODE, getSceneMode())

        val request = builder.build()
        captureSession.setRepeatingRequest(request, null, cameraHandler)
        videoRecorder.startRecorder()
    }

    // The recorder is stopped first, then the repeating request is stopped.
    override fun stopRecording() {
        AxleLog.info("JackCameraModule", "Stop recording camera...")
        if (!isRecordingInitialized) {
            AxleLog.error(
                "JackCameraModule",
                "Video recorder is not initialized yet. Unable to stop recording"
            )
            return
        }
        videoRecorder.stopRecorder()

        // Skips stopRepeating when no session has been configured yet.
        if (captureSessionInitilized) {
            captureSession.stopRepeating()
        }

        // Restores a preview repeating request after recording. It passes no recorder target, adds
        // the image reader when the session holds it, and in mock mode it returns early.
        setCameraSessionRequest(startRecording = false, startImageReader = canConfigureImageReader)
    }

    // Returns the path of the most recent recorder, and still does so after recording stops.
    @Throws(CameraMissingOutputPathException::class)
    override fun getOutputUrl(): String {
        if (!isRecordingInitialized)
            throw CameraMissingOutputPathException("Output path is not defined yet")

        return videoRecorder.outputPath
    }

    // Returns false when the camera was never initialized or is already closed; the mock wrapper
    // is released in either case. Returns true after a full teardown.
    override fun close(): Boolean {
        AxleLog.info("JackCameraModule", "Closing camera...")
        mockCameraWrapper.release()

        if (!isCameraInitialized) {
            AxleLog.info("JackCameraModule", "Camera is already closed!")
            return false
        }

        // stopRecording and dispose run only while a recorder is still recording.
        if (isRecordingInitialized) {
            if (videoRecorder.isRecording) {
                stopRecording()
                videoRecorder.dispose()
            }
        }

        imageReader.close()
        recorderSurface.let {
            it.release()
        }

        // Mock mode never opened a device or session, so there is nothing to close.
        if (!isMockMode) {
            cameraDevice.close()
            captureSession.close()
        }
        cameraThread.quitSafely()

        // These resets let a later surfaceCreated treat the camera as freshly closed rather than
        // reopening a device.
        captureSessionInitilized = false
        isCameraInitialized = false
        isCameraViewAvailable = true
        bitmapQueue.clear()

        AxleLog.info("JackCameraModule", "Camera closed.")
        return true
    }
}
