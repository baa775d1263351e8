/*
 * Drives a camera2 camera behind a React Native view and feeds up to three outputs: the preview
 * surface, a YUV ImageReader for frame processing, and a persistent recorder surface. basicInit
 * checks the permission and builds the view. initializeModule then picks the camera id and FPS
 * range and creates the surfaces. Creating the preview surface opens the device, and the device's
 * onOpened callback builds a capture session over the surfaces listed in targetsPriorities.
 * CameraStateManager's boolean results gate initialization, recording and termination. close tears
 * everything down and is reached from lifecycle destroy, surface destroy, device errors and view
 * drop; in mock mode the surfaces are handed to MockCamera and no hardware is opened.
 */
package com.amazon.vf.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraManager.AvailabilityCallback
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodec
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Range
import android.view.Surface
import android.view.SurfaceHolder
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.amazon.vf.camera.cameraHelpers.CameraCannotConfigureMoreTargets
import com.amazon.vf.camera.cameraHelpers.CameraEvent
import com.amazon.vf.camera.cameraHelpers.CameraEventHelper
import com.amazon.vf.camera.cameraHelpers.CameraInitializationException
import com.amazon.vf.camera.cameraHelpers.CameraIsUnavailableException
import com.amazon.vf.camera.cameraHelpers.CameraMissingActualFpsException
import com.amazon.vf.camera.cameraHelpers.CameraMissingOutputPathException
import com.amazon.vf.camera.cameraHelpers.CameraMissingPermissionsException
import com.amazon.vf.camera.cameraHelpers.CameraMissingRecordingTimeException
import com.amazon.vf.camera.cameraHelpers.CameraSettings
import com.amazon.vf.camera.cameraHelpers.CameraStateManager
import com.amazon.vf.camera.cameraHelpers.CameraTarget
import com.amazon.vf.camera.cameraHelpers.CameraWrongState
import com.amazon.vf.camera.cameraHelpers.OutputSettings
import com.amazon.vf.camera.cameraHelpers.RecordingSettings
import com.amazon.vf.camera.cameraHelpers.VideoRecorder
import com.amazon.vf.camera.cameraHelpers.calculateHorizontalFOV
import com.amazon.vf.camera.cameraHelpers.deviceModelHasPrefixInList
import com.amazon.vf.camera.cameraHelpers.findCameraId
import com.amazon.vf.camera.cameraHelpers.getConstrainedUpperFPSRange
import com.amazon.vf.camera.cameraHelpers.getSceneMode
import com.amazon.vf.camera.cameraHelpers.dummyRecorderCreateAndRelease
import com.amazon.vf.camera.frameProcessing.FrameProcessingManager
import com.amazon.vf.camera.logger.ICameraLogger
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.ThemedReactContext
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Construction requires the context to have a current activity, because the !! on activity throws
 * otherwise. basicInit must run before any other method, since the logger, state manager and view
 * are lateinit and are only assigned there.
 */
class Camera(private val reactContext: ThemedReactContext) {
    private val activity = reactContext.currentActivity!!
    private val cameraManager = reactContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    /**
     * The handler thread is started as soon as the object is built. Device state callbacks,
     * capture-session callbacks and ImageReader callbacks are all posted to its looper through
     * cameraHandler.
     */
    private val cameraThread = HandlerThread("VFCameraThread").apply { start() }
    private val cameraHandler = Handler(cameraThread.looper)
    /**
     * Assigned in initializeModule and read by setCaptureSessionRequest for
     * CONTROL_AE_TARGET_FPS_RANGE. If a capture request is built before a successful
     * initialization, reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var bestFPSRange: Range<Int>
    /**
     * The queue is bounded to a single entry and is cleared by close.
     */
    private val bitmapQueue = LinkedBlockingQueue<Pair<Bitmap, Long>>(1)

    private lateinit var log: ICameraLogger
    private lateinit var cameraSettings: CameraSettings
    private lateinit var cameraView: CameraView
    private lateinit var cameraId: String
    private lateinit var cameraStateManager: CameraStateManager
    private lateinit var recorderSurface: Surface
    /**
     * Entries are ordered from highest to lowest priority. Both tryToDecreaseTargets and the
     * two-target device cap in getTargetSurfaces remove entries from the end.
     */
    private lateinit var targetsPriorities: MutableList<CameraTarget>
    private lateinit var preview: SurfaceHolder
    private lateinit var mImageReader: ImageReader

    private lateinit var frameProcessor: FrameProcessingManager

    /**
     * Incremented once for each image actually acquired from the ImageReader and reset when
     * recording starts or stops. It is the numerator of actualFpsSinceRecording.
     */
    private var frameCount = 0

    private lateinit var videoRecorder: VideoRecorder

    /**
     * Set true by onConfigured and onActive. It is cleared by configuration failure, the current
     * session closing, close and restartCamera. changeTargetsPriorities only reconfigures the
     * camera while this is true.
     */
    private var isCaptureSessionConfigured = false

    /**
     * Set in onOpened and cleared by close and restartCamera. startCameraSession and the
     * surfaceCreated callback use it to choose between opening the device and only rebuilding the
     * session.
     */
    private var isCameraOpen = false

    private lateinit var cameraDevice: CameraDevice

    private lateinit var captureSession: CameraCaptureSession

    private lateinit var mCameraCallback: AvailabilityCallback

    /**
     * Holds the surfaces of the last session that reached onConfigured, and is reset to empty by
     * close. getTargetsConfigured, startRecording and changeTargetsPriorities compare against it.
     */
    private var targetsConfigured: List<Surface> = ArrayList()

    //MOCK
    private var isMockMode = false
    /**
     * This is non-null only when initializeModule ran with settings.isMock set.
     */
    private var mockCamera: MockCamera? = null

    /**
     * The view is created before the permission check. So when the permission is missing, the
     * exception leaves the state manager and view assigned but frameProcessor unset.
     */
    fun basicInit(logger: ICameraLogger, frameProcessingManager: FrameProcessingManager): CameraView {
        log = logger
        log.debug(TAG, "Basic camera module initialization started")

        cameraStateManager = CameraStateManager(log)
        cameraView = CameraView(reactContext)

        val permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            val err = "Missing permissions! initialization stopped."
            log.error(TAG, err)
            throw CameraMissingPermissionsException(err)
        }

        frameProcessor = frameProcessingManager

        return cameraView
    }

    /**
     * A second call is reported to JS as an error event rather than thrown, because
     * initializationStart returns false once initialization has begun.
     */
    @Synchronized
    fun initializeModule(settings: CameraSettings) {
        if (!cameraStateManager.initializationStart()) {
            val warn = "Camera Module is already initialized. [Params: $settings]"
            log.debug(TAG, warn)
            CameraEventHelper.sendErrorEvent(
                CameraEvent.CameraModuleInitializationError,
                CameraInitializationException("Camera Module is already initialized"),
                reactContext
            )
            return
        }

        log.info(TAG, "${Build.MODEL} Camera Module initialization started with following params: $settings")

        cameraSettings = settings

        isMockMode = cameraSettings.isMock
        if (isMockMode) {
            mockCamera = MockCamera(reactContext, log)
        }

        // The list is copied so that later removals and the device cap do not change the list held
        // by the settings object.
        targetsPriorities = cameraSettings.output.targetsPriority.toMutableList()

        val cameraDevice = settings.captureDevice
        cameraId = findCameraId(cameraDevice, cameraManager, log)

        try {
            val cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
            val hardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
            log.debug(TAG, "Device HARDWARE_LEVEL = $hardwareLevel")
            cameraView.initialize(cameraCharacteristics, settings.captureDevice, log)
            // Apply FPS
            val maxFps = max(DEFAULT_FPS, settings.output.fps)
            bestFPSRange = getConstrainedUpperFPSRange(cameraCharacteristics, DEFAULT_FPS, maxFps, log)
            log.debug(TAG, "Chosen fps range: [${bestFPSRange.lower} - ${bestFPSRange.upper}]")

        } catch (e: CameraAccessException) {
            log.error(TAG, "Requested camera is not available", e)
            CameraEventHelper.sendErrorEvent(CameraEvent.CameraModuleInitializationError, e, reactContext)
            cameraStateManager.initializationFail()
            return
        } catch (e: CameraIsUnavailableException) {
            log.error(TAG, "Camera is unavailable", e)
            CameraEventHelper.sendErrorEvent(CameraEvent.CameraModuleInitializationError, e, reactContext)
            cameraStateManager.initializationFail()
            return
        }

        // The recorder surface and the lifecycle listener are always set up. The preview and
        // ImageReader are created only while no termination is in progress, for example a close
        // that runs while initialization is under way.
        initializeRecorderSurface(cameraSettings.output)
        initializeLifecycle()

        if (!cameraStateManager.isTerminating()) {
            initializePreview()
        }

        if (!cameraStateManager.isTerminating()) {
            initializeImageReader(cameraSettings.output)
        }

        // The initialized event is sent only if the state manager accepts the transition, so
        // nothing is sent after a termination has begun.
        if (cameraStateManager.initializationComplete()) {
            CameraEventHelper.sendEvent(CameraEvent.CameraModuleInitialized, reactContext)
            log.debug(TAG, "Camera Module initialization finished")
        }
    }

    /**
     * The return value of initializationStart on resume is ignored. A host destroy closes the
     * whole module.
     */
    private fun initializeLifecycle() {
        val lifecycleEventListener: LifecycleEventListener = object : LifecycleEventListener {
            override fun onHostResume() {
                log.debug(TAG, "Lifecycle.onHostResume")
                cameraStateManager.initializationStart()
            }

            override fun onHostPause() {
                log.debug(TAG, "Lifecycle.onHostPause")
            }

            override fun onHostDestroy() {
                log.debug(TAG, "Lifecycle.onHostDestroy -> Closing camera module")
                close()
            }
        }
        reactContext.addLifecycleEventListener(lifecycleEventListener)
    }

    /**
     * A persistent input surface can be handed to successive MediaRecorder instances. This lets
     * one Surface be listed as a session target and reused by each VideoRecorder that
     * startRecording creates.
     */
    private fun initializeRecorderSurface(outputSettings: OutputSettings) {
        recorderSurface = MediaCodec.createPersistentInputSurface()

        // Create a dummy recorder on the persistent surface and release it right away
        dummyRecorderCreateAndRelease(reactContext, recorderSurface, outputSettings)
        setMockCameraRecorderSurfaceIfNeeded(recorderSurface)
    }

    /**
     * The preview surface drives the session lifecycle. When it is created, the camera is opened
     * or the existing device gets a new session. When it is destroyed, the whole module is closed.
     */
    private fun initializePreview() {
        log.debug(TAG, "Initialize preview")

        preview = cameraView.surfaceView.holder
        setMockCameraPreviewIfNeeded(preview)

        preview.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                log.debug(TAG, "surfaceView.holder.surfaceCreated()")
                restartMockCameraIfNeeded()
                if (isCameraOpen) {
                    createCaptureSession()
                } else {
                    // The result of initializationComplete is ignored here. The call only advances
                    // the state before the device is opened.
                    cameraStateManager.initializationComplete()
                    startCameraSession()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                log.debug(TAG, "surfaceView.holder.surfaceChanged()")
            }

            @Synchronized
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                log.debug(TAG, "surfaceView.holder.surfaceDestroyed(), closing camera...")
                close()
            }
        })
    }

    /**
     * This helper and the three below do nothing outside mock mode. They only forward the
     * surfaces, or a restart request, to MockCamera.
     */
    private fun setMockCameraPreviewIfNeeded(preview: SurfaceHolder) {
        if (isMockMode) {
            mockCamera?.preview = preview
        }
    }

    private fun setMockCameraImageReaderIfNeeded(surface: Surface) {
        if (isMockMode) {
            mockCamera?.imageReaderSurface = surface
        }
    }

    private fun setMockCameraRecorderSurfaceIfNeeded(surface: Surface) {
        if (isMockMode) {
            mockCamera?.recorderSurface = surface
        }
    }

    private fun restartMockCameraIfNeeded() {
        if (isMockMode) {
            mockCamera?.resetMockCamera()
        }
    }

    /**
     * A path that does not exist stops mock playback. The mock is restarted only when the preview,
     * ImageReader and recorder surfaces are all valid. The preview and ImageReader must already be
     * initialized, because they are read unconditionally.
     */
    fun mockCameraLoadNewContent(path: String, numOfReps: Int) {
        if (isMockMode) {
            val file = File(path)
            if (file.exists()) {
                mockCamera?.setData(path, numOfReps)

                val previewSet = preview.surface.isValid
                val imageReaderSet = mImageReader.surface.isValid
                val recorderSet = recorderSurface.isValid
                if (previewSet && imageReaderSet && recorderSet) {
                    mockCamera?.resetMockCamera()
                }
            } else {
                stopMockCamera()
            }
        }
    }

    private fun stopMockCamera() {
        if (isMockMode) {
            mockCamera?.stopMockCamera()
        }
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    private fun initializeImageReader(outputSettings: OutputSettings) {
        // Frames arrive at the configured output size in YUV_420_888, and the reader holds at most
        // 5 images at once.
        mImageReader = ImageReader.newInstance(
            outputSettings.frameWidth,
            outputSettings.frameHeight,
            ImageFormat.YUV_420_888,
            5
        )
        val surface = mImageReader.surface

        setMockCameraImageReaderIfNeeded(surface)

        mImageReader.setOnImageAvailableListener(object : ImageReader.OnImageAvailableListener {
            override fun onImageAvailable(reader: ImageReader?) {
                if (reader == null) {
                    return
                }

                try {
                    // acquireLatestImage drops any older queued images. As a result, frameCount
                    // counts frames delivered to this listener, not every frame the camera
                    // produced.
                    val image: Image? = reader.acquireLatestImage()
                    if (image == null) {
                        log.debug(TAG, "setOnImageAvailableListener detected null image")
                        return
                    }

                    frameCount++
                    if (isMockMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        image.close()
                        val bitmap: Bitmap? = mockCamera?.getCurrentBitmap()
                        frameProcessor.processImage(image, isMockMode, bitmap)
                    } else {
                        frameProcessor.processImage(image)
                        image.close()
                    }
                } catch (e: Exception) {
                    log.error(TAG, "Exception thrown while attempting to retrieve latest image from ImageReader", e)
                }
            }
        }, cameraHandler)
    }

    /**
     * This throws unless the state manager reports an active recording, so callers must check
     * isModuleRecording first or handle the exception.
     */
    val startRecordingTime: Long?
        get() {
            if (!cameraStateManager.isRecording()) {
                throw CameraMissingRecordingTimeException("Start Recording Time is not defined yet")
            }

            return videoRecorder.startRecordingTime
        }


    /**
     * Each configured surface is mapped back to its target by equality, in the session's order.
     * Before initialization an empty list is returned rather than an error.
     */
    fun getTargetsConfigured(): List<CameraTarget> {
        val targets: ArrayList<CameraTarget> = ArrayList()
        if (!cameraStateManager.isInitialized()) {
            log.warn(TAG, "getTargetsConfigured() was called when camera was not initialized yet")
            return targets
        }

        for (surface in targetsConfigured) {
            when (surface) {
                preview.surface -> targets.add(CameraTarget.Preview)
                recorderSurface -> targets.add(CameraTarget.Record)
                mImageReader.surface -> targets.add(CameraTarget.FrameProcessing)
            }
        }

        return targets
    }

    /**
     * This throws when no recorder was ever created or when nothing is recording. A stopped
     * recorder's path is therefore not returned.
     */
    fun getOutputUrl(): String? {
        if (!this::videoRecorder.isInitialized || !cameraStateManager.isRecording()) {
            throw CameraMissingOutputPathException("No active recordings")
        }

        return videoRecorder.outputPath
    }

    /**
     * The lowest-priority target is dropped while more than two remain. For example, [Preview,
     * FrameProcessing, Record] becomes [Preview, FrameProcessing] and the method returns true.
     * With two targets it returns false, and in mock mode nothing is removed.
     */
    fun tryToDecreaseTargets(): Boolean {
        log.info(TAG, "Trying to decrease targets. Current targets: $targetsPriorities")
        if (isMockMode) {
            log.info(TAG, "Cannot decrease targets in mock camera mode")
            return false
        }

        if (targetsPriorities.size > 2) {
            log.info(TAG, "Decreasing camera targets from ${targetsPriorities.size} to ${targetsPriorities.size - 1}")
            targetsPriorities.removeAt(targetsPriorities.size - 1)
            return true
        }

        log.error(TAG, "Cannot decrease camera targets, 2 is the minimum");
        return false
    }

    /**
     * On models whose name starts with an entry of TWO_TARGETS_DEVICES, targetsPriorities is cut
     * to its first two entries before the surfaces are mapped. The cut is permanent: a list
     * [Preview, FrameProcessing, Record] becomes [Preview, FrameProcessing] for every later
     * session.
     */
    private fun getTargetSurfaces(): List<Surface> {
        val surfaceList = ArrayList<Surface>()
        if (deviceModelHasPrefixInList(TWO_TARGETS_DEVICES, isMockMode)) {
            log.debug(
                TAG,
                "Device " + Build.MODEL + " may run capture session on 2 targets max"
            )
            // The result is a subList view of the previous list, so later removals act on that
            // view.
            targetsPriorities = targetsPriorities.subList(0, minOf(2, targetsPriorities.size))
        }

        for (target in targetsPriorities) {
            when (target) {
                CameraTarget.Preview -> surfaceList.add(preview.surface)
                CameraTarget.FrameProcessing -> surfaceList.add(mImageReader.surface)
                CameraTarget.Record -> surfaceList.add(recorderSurface)
            }
        }

        log.debug(TAG, "getTargetSurfaces() was called: $targetsPriorities")

        return surfaceList
    }

    /**
     * onOpened stores the device and builds a session on the camera thread. onDisconnected closes
     * the module and reports an error. onError closes the module and then retries with one target
     * fewer, if one can be dropped.
     */
    fun createCameraStateCB(): CameraDevice.StateCallback {
        return object : CameraDevice.StateCallback() {
            override fun onOpened(cameraDevice: CameraDevice) {
                log.debug(TAG, "startCameraSession - cameraManager.onOpened()")
                this@Camera.cameraDevice = cameraDevice
                isCameraOpen = true
                createCaptureSession()
            }

            override fun onClosed(camera: CameraDevice) {
                log.debug(TAG, "startCameraSession - cameraManager.onClosed()")
                super.onClosed(camera)
            }

            override fun onDisconnected(cameraDevice: CameraDevice) {
                val msg = "startCameraSession - cameraManager.onDisconnected(), closing the camera"
                log.debug(TAG, msg)
                close()
                CameraEventHelper.sendErrorEvent(CameraEvent.CameraModuleInitializationError, Error(msg), reactContext)
            }

            override fun onError(camera: CameraDevice, errorCode: Int) {
                val errMsg = "startCameraSession - cameraManager.onError(), CameraID:" + camera.id
                    .toString() + " StateCallbackErrorCode:" + errorCode
                log.error(TAG, errMsg)
                close()
                // For example, an error with three targets drops the last one and reopens the
                // camera with two. With two targets left, the error is sent to JS instead.
                if (tryToDecreaseTargets()) restartCamera() else CameraEventHelper.sendErrorEvent(
                    CameraEvent.CameraModuleInitializationError,
                    Error(errMsg),
                    reactContext
                )
            }
        }
    }

    /**
     * In mock mode the method returns immediately, so no hardware is opened. The semaphore is
     * taken up front, which makes the later tryAcquire block until onCameraAvailable releases it
     * or 5 seconds pass.
     */
    @SuppressLint("MissingPermission")
    @Synchronized
    private fun startCameraSession() {
        if (isMockMode) {
            return
        }
        log.info(TAG, "startCameraSession()")
        val cameraStateCB = createCameraStateCB()

        // If opening the camera fails, wait up to 5 seconds for it to become available
        val cameraAvailableLock = Semaphore(1)
        cameraAvailableLock.acquireUninterruptibly()

        mCameraCallback = object : AvailabilityCallback() {
            override fun onCameraAvailable(camId: String) {
                super.onCameraAvailable(camId)
                // Availability events for other cameras are ignored. The callback unregisters
                // itself on the first matching event.
                if (camId != cameraId) {
                    return
                }
                cameraManager.unregisterAvailabilityCallback(this)
                cameraAvailableLock.release()
                // If the device was opened in the meantime, no second open is issued.
                if (isCameraOpen) {
                    return
                }
                log.debug(TAG, "StartCameraSession - camera is now available to open")
                cameraManager.openCamera(camId, cameraStateCB, cameraHandler)
            }

            override fun onCameraUnavailable(cameraId: String) {
                super.onCameraUnavailable(cameraId)
                log.debug(TAG, "startCameraSession - Camera has became unavailable")
            }
        }
        // With the device already open, only a new session is built from the current priorities.
        if (isCameraOpen) {
            createCaptureSession()
        } else {
            try {
                cameraManager.openCamera(cameraId, cameraStateCB, cameraHandler)
            } catch (t: Throwable) {
                cameraManager.registerAvailabilityCallback(mCameraCallback, null)
                val isCameraAvailable = cameraAvailableLock.tryAcquire(5, TimeUnit.SECONDS)
                // On timeout, the permit is returned and an unavailable error is sent. On success,
                // the camera is opened from the callback rather than here.
                if (!isCameraAvailable) {
                    cameraAvailableLock.release()
                    val errorMessage = "Camera has not became available for 5 seconds. error: " + t.message
                    val exception = CameraIsUnavailableException(errorMessage)
                    CameraEventHelper.sendErrorEvent(
                        CameraEvent.CameraModuleInitializationError,
                        exception,
                        reactContext
                    )
                }
            }
        }
    }

    /**
     * The surfaces come from getTargetSurfaces, so the current priorities and the device cap
     * decide the session's outputs. With zero targets the module is closed instead.
     */
    @Synchronized
    private fun createCaptureSession() {
        log.debug(TAG, "Create capture session")
        val targetsToConfigure = getTargetSurfaces()
        if (targetsToConfigure.isEmpty()) {
            log.warn(TAG, "camera cannot configure a capture session with 0 targets")
            close()
            return
        }

        val stateCallback: CameraCaptureSession.StateCallback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigureFailed(session: CameraCaptureSession) {
                log.error(TAG, "stateCallback.onConfigureFailed()")
                isCaptureSessionConfigured = false
                close()
            }

            // A session that finishes configuring during termination is not stored, so
            // targetsConfigured and the repeating request stay unchanged.
            override fun onConfigured(session: CameraCaptureSession) {
                if (!cameraStateManager.isTerminating()) {
                    log.info(TAG, "Camera has been configured with ${targetsToConfigure.size} targets")
                    captureSession = session
                    targetsConfigured = targetsToConfigure
                    setCaptureSessionRequest(targetsConfigured)
                    isCaptureSessionConfigured = true
                } else {
                    log.debug(TAG, "Camera is closing. Capture session creation request is ignored.")
                }
            }

            override fun onClosed(session: CameraCaptureSession) {
                // Close events from sessions that have since been replaced are ignored, so they do
                // not clear the flag for the current session.
                if (!this@Camera::captureSession.isInitialized || captureSession != session) {
                    log.debug(TAG, "Previous capture session was closed")
                    return
                }
                log.info(TAG, "CreateCaptureSession stateCallback.onClosed()")
                isCaptureSessionConfigured = false
            }

            override fun onActive(session: CameraCaptureSession) {
                if (captureSession != session) {
                    log.warn(TAG, "Another capture session is active")
                    return
                }
                log.info(TAG, "CreateCaptureSession stateCallback.onActive()")
                isCaptureSessionConfigured = true
            }
        }

        // The callback is built first, but nothing is submitted unless the device is open, for
        // example after an error has closed it.
        if (!isCameraOpen) {
            log.debug(TAG, "Camera is not open (maybe an error occurred since was opened. Return")
            return
        }

        try {
            // Creating a new session on the same device replaces any previous session, which then
            // receives its own onClosed.
            cameraDevice.createCaptureSession(targetsToConfigure, stateCallback, cameraHandler)
        } catch (e: CameraAccessException) {
            log.error(TAG, "Failed to create camera session.", e)
        } catch (e: IllegalArgumentException) {
            log.error(TAG, "Failed to create camera session.", e)
            close()
        }
    }

    @Synchronized
    private fun setCaptureSessionRequest(targetSurfaces: List<Surface>) {
        if (isMockMode) {
            return
        }
        log.debug(TAG, "Setting capture session request...")
        val templateType = if (targetSurfaces.contains(recorderSurface))
            CameraDevice.TEMPLATE_RECORD else
                CameraDevice.TEMPLATE_PREVIEW
        val captureBuilder = cameraDevice.createCaptureRequest(templateType)

        for (surface in targetSurfaces) {
            captureBuilder.addTarget(surface)
        }

        // This raises the stored setting to the minimum. For example, fps 10 becomes 15.
        if (cameraSettings.output.fps < DEFAULT_FPS) {
            log.debug(TAG, "Camera setting FPS is lower than the required minimum, setting FPS to: $DEFAULT_FPS")
            cameraSettings.output.fps = DEFAULT_FPS
        }

        // The range is taken from bestFPSRange, the supported range chosen at initialization,
        // rather than from the settings.
        captureBuilder[CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE] = bestFPSRange
        captureBuilder[CaptureRequest.CONTROL_SCENE_MODE] = getSceneMode(log, isMockMode)

        // Build the request and start repeating
        val captureRequest = captureBuilder.build()
        // A repeating request replaces any repeating request already set on this session. The
        // empty CaptureCallback only satisfies the API.
        captureSession.setRepeatingRequest(captureRequest, object : CameraCaptureSession.CaptureCallback() {}, cameraHandler)

        log.info(TAG, "Capture session initialized!")
    }

    /**
     * When the recorder surface is missing from the configured session, the failure is reported to
     * the state manager and a CameraCannotConfigureMoreTargets is thrown. A null recordingSettings
     * throws at the !!. Each recording creates a new VideoRecorder on the same persistent surface.
     */
    @Throws(IOException::class)
    fun startRecording(recordingSettings: RecordingSettings?) {
        if (!cameraStateManager.enableRecordingStart()) {
            throw CameraWrongState("Camera failed to initialize start recording")
        }

        if (!isMockMode) {
            log.debug(TAG, "Starting camera recording with following params: $recordingSettings")
            if (!targetsConfigured.contains(recorderSurface)) {
                log.debug(
                    TAG,
                    "Failed start recording. Can't configure all targets and recording was in last priority"
                )
                cameraStateManager.enableRecordingFail()
                val msg = ("Device's camera may output to up to " + targetsPriorities.size
                        + " targets. Current targets priorities: " + targetsPriorities)
                throw CameraCannotConfigureMoreTargets(msg)
            }

            videoRecorder = VideoRecorder(cameraSettings.output, recordingSettings!!, log)
            videoRecorder.initRecorder(reactContext, recorderSurface)
            videoRecorder.startRecorder()
        } else {
            log.debug(TAG, "Starting mock camera recording")
            mockCamera?.startRecording()
            videoRecorder = VideoRecorder(cameraSettings.output, recordingSettings!!, log)
            videoRecorder.initRecorder(reactContext, recorderSurface)
            videoRecorder.startRecorder()
        }

        // frameCount is reset after the recorder starts, so the FPS calculation counts frames from
        // this recording on.
        frameCount = 0
        if (!cameraStateManager.enableRecordingComplete()) {
            throw CameraWrongState("Camera failed to complete start recording")
        }
    }

    /**
     * When nothing is recording, this returns false and leaves the recorder untouched.
     */
    private fun stopRecordIfPossible(): Boolean {
        if (!cameraStateManager.isRecording()) {
            log.warn(TAG, "StopRecording: no active recording")
            return false
        }

        videoRecorder.stopRecorder()
        log.info(TAG, "StopRecording: recording stopped")
        return true
    }

    /**
     * During termination only the recorder is stopped, without state transitions. Otherwise the
     * recorder is stopped and, if a recording was active, a new session is built from the current
     * priorities before the stop is completed.
     */
    fun stopRecording() {
        if (cameraStateManager.isTerminating()) {
            stopRecordIfPossible()

            // Do not allow to interfere termination process.
            return
        }

        val recordingStopped = stopRecordIfPossible()
        if (!cameraStateManager.disableRecordingStart()) {
            throw CameraWrongState("Camera failed to initiate stop recording")
        }

        if (recordingStopped) {
            log.info(TAG, "Set new capture session with no recording...");
            frameCount = 0
            createCaptureSession()
        }

        if (!cameraStateManager.disableRecordingComplete()) {
            throw CameraWrongState("Camera failed to initiate stop recording")
        }
    }

    /**
     * This is ignored before initializeModule and when the list is unchanged. If a session is
     * configured and the new surfaces are a subset of the configured ones, only the request
     * changes. For example, going from [Preview, FrameProcessing, Record] to [Preview, Record]
     * keeps the session. Otherwise a new session is created.
     */
    fun changeTargetsPriorities(newPriority: List<CameraTarget>) {
        if (!this::targetsPriorities.isInitialized
        ) {
            return
        }

        log.info(TAG, "Change Targets Priorities from $targetsPriorities to $newPriority...");
        if (newPriority == targetsPriorities) {
            log.debug(TAG, "New targets priorities == old priorities. do nothing.")
            return // avoid creating a new capture session with the same configuration
        }
        targetsPriorities = newPriority.toMutableList()
        val targetSurfaces = getTargetSurfaces()
        // Without a configured session, the new priorities are only stored and take effect with
        // the next session.
        if (isCaptureSessionConfigured) {
            if (targetsConfigured.containsAll(targetSurfaces)) {
                setCaptureSessionRequest(targetSurfaces)
            } else {
                createCaptureSession()
            }
        }
    }

    /**
     * cameraDevice must already have been assigned by an earlier onOpened, otherwise accessing it
     * throws. onError calls this after close, and the state is moved back through
     * initializationRestart first.
     */
    @Synchronized
    fun restartCamera() {
        cameraStateManager.initializationRestart()
        log.info(TAG, "Restarting camera...")
        if (this::mCameraCallback.isInitialized) {
            cameraManager.unregisterAvailabilityCallback(mCameraCallback)
        }

        isCameraOpen = false
        cameraDevice.close()
        isCaptureSessionConfigured = false
        startCameraSession()

        log.info(TAG, "Camera restarted")
    }

    /**
     * When termination is already under way or done, this returns at once. Teardown order is:
     * recording stopped, processors and recorder released, session closed, then device closed.
     * Every path returns true.
     */
    @Synchronized
    fun close(): Boolean {
        if (!cameraStateManager.terminationStart()) {
            return true
        }

        log.info(TAG, "Closing camera...")
        stopRecordIfPossible()

        if (this::frameProcessor.isInitialized) {
            log.debug(TAG, "frameProcessor.destruct()")
            frameProcessor.destruct()
        }

        if (this::videoRecorder.isInitialized) {
            log.debug(TAG, "videoRecorder.dispose()")
            videoRecorder.dispose()
        }

        if (isMockMode && mockCamera != null) {
            log.debug(TAG, "mockCamera?.stopMockCamera()")
            mockCamera?.stopMockCamera()
        }

        if (this::mCameraCallback.isInitialized) {
            log.debug(TAG, "cameraManager.unregisterAvailabilityCallback")
            cameraManager.unregisterAvailabilityCallback(mCameraCallback)
        }

        if (this::captureSession.isInitialized) {
            log.debug(TAG, "captureSession.close()")
            isCaptureSessionConfigured = false
            captureSession.close()
        }

        targetsConfigured = ArrayList()

        isCameraOpen = false

        if (this::cameraDevice.isInitialized) {
            log.debug(TAG, "cameraDevice.close()")
            cameraDevice.close()
        }

        bitmapQueue.clear()

        cameraStateManager.terminationComplete()
        log.info(TAG, "Camera closed")

        return true
    }

    /**
     * Dropping the view closes the module and returns the result of close.
     */
    fun onDropViewInstance(): Boolean {
        log.info(TAG, "Camera view dropped.")

        return close()
    }

    /**
     * Only the horizontal field of view is reported, computed from the current camera's
     * characteristics. cameraId must be set by initializeModule first.
     */
    @get:Throws(CameraAccessException::class)
    val cameraMetadata: WritableNativeMap
        get() {
            val c = cameraManager.getCameraCharacteristics(cameraId)
            val map = WritableNativeMap()
            map.putDouble("cameraFieldOfView", calculateHorizontalFOV(c, log))
            return map
        }

    /**
     * The duration is truncated to whole seconds. For example, 450 frames over 30.9 s gives 30 s
     * and 15.0 fps. Under one second it returns 0.0. Frames are only counted when the ImageReader
     * is a configured target.
     */
    val actualFpsSinceRecording: Double
        get() {
            if (!cameraStateManager.isRecording()) {
                val msg = "Camera is not recording."
                throw CameraMissingActualFpsException(msg)
            }
            val startRecordingTime = videoRecorder.startRecordingTime
            val durationInMilliSeconds = System.currentTimeMillis() - startRecordingTime
            val durationInSeconds = TimeUnit.MILLISECONDS.toSeconds(durationInMilliSeconds)
            return if (durationInSeconds != 0L) {
                val fps = (frameCount.toDouble()) / durationInSeconds
                log.info(TAG, "video frame count: $frameCount")
                log.info(TAG, "video duration: $durationInSeconds")
                log.info(TAG, "video fps: $fps")
                fps
            } else 0.0
        }

    /**
     * Both properties delegate directly to the state manager.
     */
    val isModuleInitialized: Boolean get() = cameraStateManager.isInitialized()
    val isModuleRecording: Boolean get() = cameraStateManager.isRecording()

    /**
     * DEFAULT_FPS is the lower limit for both the FPS range bound and the requested fps. The
     * TWO_TARGETS_DEVICES entries are matched as prefixes by deviceModelHasPrefixInList.
     */
    companion object {
        private const val TAG = "VFCameraModule"
        private const val DEFAULT_FPS = 15
        val IMAGE_READER_PREFERRED_CONFIG = Bitmap.Config.ARGB_8888
        val DISABLE_SCENE_DEVICES: List<String> = listOf("LG", "LM")
        private val TWO_TARGETS_DEVICES: List<String> = listOf(
            "SM-G991",
            "SM-G996",
            "SM-G998",
            "SM-A217F",
            "SM-F9",
            "IN20",
            "KB20",
            "moto g"
        )
    }
}
