package com.amazon.wellness.jack.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.ImageReader
import android.media.MediaCodec
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Range
import android.view.Surface
import android.view.SurfaceHolder

import androidx.core.content.ContextCompat

import com.amazon.wellness.jack.camera.cameraHelpers.CameraAlreadyRecordingException
import com.amazon.wellness.jack.camera.cameraHelpers.CameraInitializationException
import com.amazon.wellness.jack.camera.cameraHelpers.CameraMissingOutputPathException
import com.amazon.wellness.jack.camera.cameraHelpers.CameraMissingPermissionsException
import com.amazon.wellness.jack.camera.cameraHelpers.CameraNotInitializedException
import com.amazon.wellness.jack.camera.cameraHelpers.CameraSettings
import com.amazon.wellness.jack.camera.cameraHelpers.findCameraId
import com.amazon.wellness.jack.camera.cameraHelpers.getConstrainedUpperFPSRange
import com.amazon.wellness.jack.camera.cameraHelpers.getImageCaptureOutputSize
import com.amazon.wellness.jack.camera.cameraHelpers.OutputSettings
import com.amazon.wellness.jack.camera.cameraHelpers.RecordingSettings
import com.amazon.wellness.jack.camera.cameraHelpers.StreamDoesntExistException
import com.amazon.wellness.jack.camera.cameraHelpers.dummyRecorderCreateAndRelease
import com.amazon.wellness.jack.camera.mockCamera.MockCamera
import com.amazon.wellness.jack.camera.mockCamera.MockCameraWrapper
import com.amazon.wellness.jack.person.ImageUtils
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.async
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazonaws.kinesisvideo.common.exception.KinesisVideoException
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.uimanager.ThemedReactContext

import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.max

import kotlinx.coroutines.Deferred

/**
 * Base camera class.
 *
 * @param reactContext Context the camera resides in
 */
abstract class Camera(protected val reactContext: ThemedReactContext) {

  protected lateinit var metrics: ServiceMetrics

  protected var shouldUseDisabledSceneMode = false

  /** Queue to insert pictures taken by the camera */
  protected val bitmapQueue = LinkedBlockingQueue<Bitmap>(1)

  /** Background thread handling camera callbacks */
  private val cameraThread = HandlerThread("JackCameraThread").apply { start() }
  protected val cameraHandler = Handler(cameraThread.getLooper())

  /** Camera view instance */
  protected lateinit var cameraView: CameraView

  /** Camera properties definition*/
  private lateinit var cameraCharacteristics: CameraCharacteristics

  /** ImageReader pointer */
  protected lateinit var imageReader: ImageReader

  /** Recorder surface pointer */
  protected lateinit var recorderSurface: Surface

  /** Camera's id */
  protected lateinit var cameraId: String


  /**
   * Camera mock abstraction
   */
  protected lateinit var mockCameraWrapper: MockCameraWrapper

  /** Surface holder of the camera preview */
  protected lateinit var preview: SurfaceHolder

  /**
   * General flag to determine whether any camera-related operation can
   * start (such as capture session) or needs to stop
   */
  var isCameraInitialized = false
    /**
     * Only subclasses may change this flag; outside code can read it.
     */
    protected set

  protected var isRecordingInitialized = false

  var isModuleInitialized = false

  protected lateinit var bestFPSRange: Range<Int>

  protected var canConfigureImageReader = true

  protected var isCameraViewAvailable = true

  /** Set when the next image from the image reader should be put into [bitmapQueue] */
  protected var shouldCaptureImage = AtomicBoolean(false)

  protected var shouldRecreateCameraSession = true

  /** Settings used for camera initialization */
  protected lateinit var cameraSettings: CameraSettings

  /**
   * Initialize JACK camera for usage.
   *
   * @param settings - Loaded camera settings
   */
  open fun initializeModule(settings: CameraSettings) {
    AxleLog.debug(TAG, "Init ${Build.MODEL} camera with: $settings")

    // Get system services
    val cameraManager =
        reactContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    // Stored before anything reads isMockMode, which dereferences cameraSettings when the mock
    // wrapper is built below.
    cameraSettings = settings

    cameraId = findCameraId(settings.captureDevice, cameraManager)

    metrics = createServiceMetrics(
        context = reactContext,
        serviceName = "AxleAppJack",
        options = MetricOptions(
            logMetrics = true
        )
    )

    shouldUseDisabledSceneMode = settings.captureDevice.shouldUseDisabledSceneMode

    canConfigureImageReader = settings.captureDevice.canConfigureImageReader

    // Read camera characteristics and choose the fps range
    try {
      cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
      // cameraView must already exist, so basicInit has to run before initializeModule or this
      // lateinit access throws.
      cameraView.initialize(cameraCharacteristics, settings.captureDevice)

      // Upper bound is at least MINIMUM_FPS; with output fps 15 the search uses (20, 20), with 30
      // it uses (20, 30).
      bestFPSRange = getConstrainedUpperFPSRange(
          cameraCharacteristics = cameraCharacteristics,
          minFPS = MINIMUM_FPS,
          maxFPS = max(MINIMUM_FPS, settings.output.fps)
      )
      AxleLog.debug(TAG, "Chosen fps range: (${bestFPSRange.lower}, ${bestFPSRange.upper})")
    } catch (e: CameraAccessException) {
      AxleLog.error(TAG, "Requested camera is not available", e)
      // Only CameraAccessException is translated; the original exception is kept only as text in
      // the message.
      throw CameraInitializationException(
          "Requested camera is not available. Error '$e'"
      )
    }

    // Create mockCamera object:
    setMockCamera(
        MockCameraWrapper(
            MockCamera(reactContext),
            isMockMode
        )
    )

    // The listener is added on every call, so repeated initialization registers close() more than
    // once on host destroy.
    initializeLifecycle()
  }

  fun basicInit(): CameraView {
    AxleLog.debug(TAG, "Basic camera module initialization started")

    cameraView = CameraView(reactContext)

    // Throws if no activity is attached to the React context.
    val activity = reactContext.currentActivity!!
    // Check permissions
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      AxleLog.error(TAG, "Missing permissions! initialization stopped.")
      throw CameraMissingPermissionsException("Missing permissions! initialization stopped.")
    }

    return cameraView
  }

  /**
   * Registers a lifecycle listener which closes the camera when the host is destroyed.
   */
  private fun initializeLifecycle() {
    val lifecycleEventListener = object : LifecycleEventListener {
      override fun onHostResume() {}
      override fun onHostPause() {}
      override fun onHostDestroy() {
        AxleLog.debug(TAG, "onHostDestroy()")
        close()
      }
    }
    reactContext.addLifecycleEventListener(lifecycleEventListener)
  }

  /**
   * Initializes image reader - which will be used to take a still pictures.
   */
  fun initializeImageReader() {
    // Depends on cameraCharacteristics, so initializeModule must have completed first.
    val imageCaptureOutputSize = getImageCaptureOutputSize(
        characteristics = cameraCharacteristics,
        imageFormat = IMAGE_PROCESSING_FORMAT
    )
    AxleLog.debug(TAG, "Chosen image reader size: $imageCaptureOutputSize")

    // Image sink used to receive images
    imageReader = ImageReader.newInstance(
        imageCaptureOutputSize.width,
        imageCaptureOutputSize.height,
        IMAGE_PROCESSING_FORMAT,
        IMAGE_QUEUE_SIZE
    )

    // Handing the reader to the wrapper lets mock content feed frames into the same listener path
    // as the real camera.
    mockCameraWrapper.setImageReaderIfNeeded(imageReader)

    // Handle images produced by the image reader
    imageReader.setOnImageAvailableListener(object : ImageReader.OnImageAvailableListener {
      override fun onImageAvailable(reader: ImageReader?) {
        if (reader == null) {
          // This should basically never happen, just prevent any crash here
          // on unaccessible ImageReader
          return
        }

        try {
          // acquireLatestImage drops older pending frames, so the picture is the newest available,
          // not the first after the request.
          val image = reader.acquireLatestImage()
          if (image == null) {
            AxleLog.debug(TAG, "setOnImageAvailableListener detected null image")
          } else {
            try {
            // compareAndSet consumes the request exactly once, so only one frame per
            // getImageBitmap call is decoded and queued; frames arriving while no request is
            // pending are just closed.
            if (shouldCaptureImage.compareAndSet(true, false)) {
              // Manage a raw picture produced by an image reader
              val byteArray = ImageUtils.image_YUV_420_888_ToByteArray(image)

              // Decode using the preferred bitmap config
              val options = android.graphics.BitmapFactory.Options()
              options.inPreferredConfig = IMAGE_READER_PREFERRED_CONFIG
              val image = android.graphics.BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
              // bitmapQueue holds one bitmap, so put blocks the camera handler thread until a
              // consumer polls.
              bitmapQueue.put(image)
            }
            } finally {
            // Closing returns the buffer to the reader; without it the reader fills its
            // IMAGE_QUEUE_SIZE slots and stops delivering frames.
            image.close()
            }
          }
        } catch (e: Exception) {
          // Any failure in conversion or decoding is logged and swallowed, so the waiting poll
          // simply times out and yields null.
          AxleLog.error(TAG, "Exception thrown while attempting to retrieve latest image from ImageReader", e)
        }
      }
    }, cameraHandler)
  }

  /**
   * Prepares and initializes recorder surface (input for encoder).
   *
   * @param outputSettings: Output settings used for initializing output.
   */
  fun initializeRecorderSurface(outputSettings: OutputSettings) {
    // Create persistent surface object which will be used as an input for the
    // MediaCodec encoder
    recorderSurface = MediaCodec.createPersistentInputSurface()

    // Create and release a dummy recorder on the new surface
    dummyRecorderCreateAndRelease(
            reactContext = reactContext,
            recorderSurface = recorderSurface,
            outputSettings = outputSettings
    )

    mockCameraWrapper.setRecorderSurfaceIfNeeded(recorderSurface)
  }

  /**
   * Produces video file path for the last recorded output.
   *
   * @throws CameraMissingOutputPathException when there was no recording yet
   *
   * @return Path of the outputFile
   */
  @Throws(CameraMissingOutputPathException::class)
  open fun getOutputUrl(): String {
    // Throws until a subclass marks recording initialized, even though the returned path is fixed.
    if (!isRecordingInitialized) {
      throw CameraMissingOutputPathException(
          "Output path is not defined yet"
      )
    }

    // Returns the same fixed path on every call.
    return "/data/user/0/com.amazon.wellness/no_backup/movement/JackCameraOutput/xyz.mp4"
  }

  /**
   * Obtains a still picture of [Bitmap] type from queue -
   * waits up to one second for a bitmap if unavailable.
   *
   * @return Deferred<Bitmap> of the newly taken image. Can be null if gathering
   * image failed.
   */
  fun getImageBitmap(): Deferred<Bitmap?> {
    AxleLog.debug(TAG, "getImageBitmap")

    // The flag is set inside the coroutine, so the wait starts after the request; if no matching
    // frame arrives within one second the result is null.
    return GlobalScope.async {
      // Request the next image to be put into bitmapQueue
      shouldCaptureImage.set(true)

      // Blocks until a bitmap arrives or one second passes
      bitmapQueue.poll(1, TimeUnit.SECONDS).also { if (it == null) shouldCaptureImage.set(false) }
    }
  }

  /**
   * Sets up camera to be mocked up by using user-provided content.
   *
   * @param wrapper Mock camera wrapper instance
   */
  fun setMockCamera(wrapper: MockCameraWrapper) {
    mockCameraWrapper = wrapper
  }

  /******************************************
   * Camera properties actions
   ******************************************/

  /**
   * Closes Camera.
   *
   * @return True if closing succeeded, False otherwise.
   */
  abstract fun close(): Boolean

  /**************************************
   * Mock camera handling section
   **************************************/
  /**
   * Gets raw flag whether Camera is running in mock mode or not
   * @return Boolean flag indicating mock mode
   */
  protected val isMockMode: Boolean
    get() {
      // Reading this before initializeModule assigns cameraSettings throws
      // UninitializedPropertyAccessException.
      return cameraSettings.isMockMode
    }

  /**
   * Loads new media content for mock camera - if there is any present.
   *
   * @param path Path of media file
   * @param previewPath Path of preview media file
   * @param [numOfReps] Number of iterations of media content file content
   */
  open fun mockCameraLoadNewContent(path: String, previewPath: String, numOfReps: Int) {
    // numOfReps is passed as an offset for the wrapper's repetition counter.
    mockCameraWrapper.loadNewContent(
        path = path,
        previewPath = previewPath,
        numOfReps = numOfReps
    )
  }

  /**
   * Loads new media content for mock camera - if there is any present.
   *
   * @param path Path of media file
   * @param [numOfReps] Number of iterations of media content file content
   */
  @Throws(InterruptedException::class)
  open fun mockCameraLoadNewContent(path: String, numOfReps: Int) {
    mockCameraWrapper.loadNewContent(
        path = path,
        previewPath = path,
        numOfReps = numOfReps
    )
  }

  /**
   * Method invoked by view being dropped.
   */
  fun onDropViewInstance() {
    AxleLog.info(TAG, "Camera view dropped.")
    // Cleared before close() so subclass closing logic can see the view is gone.
    isCameraViewAvailable = false
    close()
  }

  /**
   * Actions performed before recording sequence is started.
   */
  open fun prepareForRecording() {}

  /**
   * Action used for recording purposes.
   * @param recordingSettings Settings used for recording process.
   */
  @Throws(
      CameraAccessException::class,
      CameraAlreadyRecordingException::class,
      CameraNotInitializedException::class,
      StreamDoesntExistException::class,
      KinesisVideoException::class,
      IOException::class
  )
  abstract fun startRecording(recordingSettings: RecordingSettings)

  @Throws(KinesisVideoException::class)
  abstract fun stopRecording()

  companion object {

    /** Limits the maximum size of the queue for still images */
    const val IMAGE_QUEUE_SIZE = 5

    /** Image format */
    const val IMAGE_PROCESSING_FORMAT = ImageFormat.YUV_420_888


    /** Log tag */
    const val TAG = "JackCameraModule"


    // Decoded bitmaps use four bytes per pixel.
    val IMAGE_READER_PREFERRED_CONFIG = Bitmap.Config.ARGB_8888

    /** Minimum FPS set */
    const val MINIMUM_FPS = 20

  }
}
