/*
 * A React Native camera view that runs a two-phase capture session: pose-detection feedback before
 * a twirl, then classifier-driven frame extraction during it, while optionally recording one
 * continuous video. Camera frames reach frameProcessor, whose listener is switched from the
 * PoseDetectionHandler to the FrameExtractionHandler as state moves from INITIAL to DETECTION to
 * EXTRACTION. The expected order of calls is startDetection, startExtraction, then stopTwirl, or
 * stopPreTwirl to end before extraction. metadataExtractor is shared by both handlers and cleared
 * on every stop. Results reach JavaScript as events sent with this view's id.
 */
package com.amazon.axle.vbc.twirl

import android.hardware.camera2.CameraAccessException
import android.net.Uri
import android.os.SystemClock
import com.amazon.axle.vbc.camera.CameraView
import com.amazon.axle.vbc.camera.sink.FrameProcessorSink
import com.amazon.axle.vbc.camera.sink.VideoRecorderSink
import com.amazon.axle.vbc.camera.util.VideoUtils
import com.amazon.axle.vbc.react.TWIRL_ON_CAMERA_STARTED
import com.amazon.axle.vbc.react.TWIRL_ON_FRAME_EXTRACTED
import com.amazon.axle.vbc.react.TWIRL_ON_POSE_FEEDBACK
import com.amazon.axle.vbc.react.TWIRL_ON_VIDEO_RECORDED
import com.amazon.axle.vbc.twirl.data.CameraMetadata
import com.amazon.axle.vbc.twirl.data.SessionMetadata
import com.amazon.axle.vbc.twirl.data.Video
import com.amazon.axle.vbc.util.isoFormat
import com.amazon.axle.vbc.vision.heuristics.posedetection.FullBodyPoseDetector
import com.amazon.axle.vbc.vision.heuristics.posedetection.HeadToKneePoseDetector
import com.amazon.axle.vbc.vision.model.Classifier
import com.amazon.axle.vbc.vision.model.Landmarker
import com.amazon.axle.vbc.vision.model.VisionModelLoader
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.vision.camera.CameraError
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import java.io.File
import java.util.Date
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Used as the log tag and as the metrics service name.
 */
private const val TAG = "TwirlView"

/**
 * A view that represents the camera but with pose detection processing and video recording.
 * Note that this is a view and not a component.
 */
class TwirlView internal constructor(
        private val reactContext: ThemedReactContext,
        // Null when video recording is disabled
        private val videoRecorder: VideoRecorderSink?,
        private val metadataExtractor: CaptureMetadataExtractor,
        private val frameProcessor: FrameProcessorSink
) : CameraView(reactContext) {
    companion object {
        val TARGET_IMAGE_HEIGHTS = intArrayOf(1080, 720)
    }

    /**
     * Nothing in this class resets the state, so once extraction has started, a later
     * startDetection throws.
     */
    private var state = State.INITIAL
    /**
     * Assigned only in startDetection, so stopTwirl expects detection to have been started first.
     */
    private lateinit var poseDetectionHandler: PoseDetectionHandler // Pre-twirl frames

    /**
     * Created on first access, which happens in init when the value is passed to
     * FrameExtractionHandler.
     */
    private val metrics by lazy {
        createServiceMetrics(reactContext, TAG, MetricOptions(false))
    }

    private val frameExtractionHandler: FrameExtractionHandler

    /**
     * Sinks are added before the models load, so the recorder, when present, is registered ahead
     * of the frame processor.
     */
    init {
        videoRecorder?.let {
            addCameraSink(videoRecorder)
        }
        addCameraSink(frameProcessor)

        Landmarker.Manager.initialize(reactContext.assets)

        // The classifier config and its class indices come from encrypted assets, decoded with the
        // keys held by FrameExtractionHandler; one classifier is built per view.
        val classifierModelParams = VisionModelLoader.loadModelParams(
                reactContext.assets,
                "viewclf/viewclf8_modelConfig.json.enc",
            FrameExtractionHandler.encryptionKeys
        )
        val detector = Classifier(classifierModelParams)
        val typeConfig = VisionModelLoader.loadClassifierIndices(
                reactContext.assets,
                "viewclf/viewclf8_typeConfig.json.enc",
            FrameExtractionHandler.encryptionKeys
        )

        // Each frame the handler extracts is forwarded to JavaScript through
        // sendFrameExtractedEvent.
        frameExtractionHandler = FrameExtractionHandler(
                metadataExtractor = metadataExtractor,
                detector = detector,
                typeConfig = typeConfig,
                this::sendFrameExtractedEvent,
                reactContext.cacheDir,
                metrics
        )

        // The stop callback unregisters the sensors that startDetection registers.
        addCameraCallbackListener(object : CameraView.CameraCallbackListener {
            override fun onCameraRunning() {
                sendCameraStartedEvent()
            }

            override fun onCameraStopped() {
                metadataExtractor.unregisterSensors()
            }

            override fun onCameraError(error: CameraError) {
            }
        })

        // Capture results go to metadataExtractor, from which both handlers read camera metadata.
        setCaptureCallbackListener(metadataExtractor.captureCallback)
    }

    /**
     * Starts pose detection and recording from INITIAL. A repeated call in DETECTION is only
     * logged, and a call in EXTRACTION throws IllegalStateException.
     */
    fun startDetection(detectionType: DetectionType) {
        when (state) {
            State.INITIAL -> {
                state = State.DETECTION
                metadataExtractor.registerSensors()
                // Delegates to the Landmarker manager that init set up from the app assets.
                val landmarker by Landmarker.Manager
                poseDetectionHandler = PoseDetectionHandler(
                        metadataExtractor = metadataExtractor,
                        landmarker = landmarker,
                        this::sendFeedbackEvent,
                        detector = when (detectionType) {
                            DetectionType.FULL -> FullBodyPoseDetector()
                            DetectionType.HEAD_TO_KNEE -> HeadToKneePoseDetector()
                        }
                )
                poseDetectionHandler.start()
                // The listener is set after start() so the handler is running before frames
                // arrive.
                frameProcessor.setListener(poseDetectionHandler)
                // Recording starts with detection, so the video timeline begins at the pre-twirl.
                // saveVideoRecording relies on this when it splits the video.
                startVideoRecording()
            }
            State.DETECTION -> AxleLog.debug(TAG, "Ignoring startDetection() in $state")
            else -> throw IllegalStateException(state.toString())
        }
    }

    /**
     * Moves from DETECTION to EXTRACTION. A repeated call is ignored, and a call in INITIAL
     * throws.
     */
    @Throws(CameraAccessException::class)
    fun startExtraction() {
        when (state) {
            State.DETECTION -> {
                state = State.EXTRACTION
                // The pose results are stored before the handler is stopped.
                poseDetectionHandler.setPoseDetectionAlgorithmResults(
                    poseDetectionHandler.detectorAlgorithmName,
                    poseDetectionHandler.detectorAlgorithmVersion,
                    poseDetectionHandler.preTwirlFramesMetadata
                )
                poseDetectionHandler.stop()
                frameExtractionHandler.start()
                frameProcessor.setListener(frameExtractionHandler)
                // Camera settings are locked for the twirl. This step may throw the declared
                // CameraAccessException.
                cameraOrchestrator.lockSettings()
            }
            State.EXTRACTION -> AxleLog.debug(TAG, "Ignoring startExtraction() in $state")
            else -> throw IllegalStateException(state.toString())
        }
    }

    /**
     * Ends a session before extraction. If detection never started, only the metadata is cleared
     * and no event is sent. The state is left unchanged.
     */
    fun stopPreTwirl() {
        if (this::poseDetectionHandler.isInitialized) {
            poseDetectionHandler.setPoseDetectionAlgorithmResults(
                    poseDetectionHandler.detectorAlgorithmName,
                    poseDetectionHandler.detectorAlgorithmVersion,
                    poseDetectionHandler.preTwirlFramesMetadata)
            poseDetectionHandler.stop()
            val timestamp = Date().isoFormat()
            videoRecorder?.let { videoRecorder ->
                val videoFile = videoRecorder.stop()
                // A null file from stop() gives a null URI, but the event is still sent.
                val savedUri = videoFile?.let { Uri.fromFile(it).toString() }
                sendVideoRecordedEvent(savedUri, VideoType.preTwirl, timestamp, poseDetectionHandler.cameraMetadata!!, poseDetectionHandler.sessionMetadata!!)
            } ?: run {
                // Even if video recording is disabled, we still want to send the event.
                sendVideoRecordedEvent(null, VideoType.preTwirl, timestamp, poseDetectionHandler.cameraMetadata!!, poseDetectionHandler.sessionMetadata!!)
            }
        }
        cleanup()
    }

    /**
     * Saves the classifier results, stops extraction, then saves and reports the video before
     * clearing the shared metadata.
     */
    fun stopTwirl() {
        frameExtractionHandler.setFrameExtractionAlgorithmResults(
            frameExtractionHandler.classifierAlgorithmName,
            frameExtractionHandler.classifierAlgorithmVersion,
            frameExtractionHandler.framesMetadata,
            frameExtractionHandler.sessionResultsMap
        )
        frameExtractionHandler.stop()
        saveVideoRecording()
        cleanup()
    }

    private fun cleanup() {
        metadataExtractor.clearMetadataLists()
    }

    /**
     * A start failure is logged and swallowed, so detection goes on without a recording.
     */
    private fun startVideoRecording() {
        try {
            videoRecorder?.start()
        } catch (e: IllegalStateException) {
            AxleLog.error(TAG, "Failed to start video recording", e)
        }
        SystemClock.elapsedRealtime()
    }

    /**
     * Every branch sends one preTwirl event and one twirl event. The URIs are null when there is
     * no recorder or no file.
     */
    private fun saveVideoRecording() {
        val timestamp = Date().isoFormat()
        videoRecorder?.let {
            val videoFile = it.stop()
            if (videoFile != null) {
                // The time spent in pose detection marks the boundary between the two parts of the
                // single recording.
                val twirlTimeMillis = poseDetectionHandler.duration()
                val preTwirlUntrimmedPath = File(VideoUtils.getVideoTempDirectory(reactContext), "preTwirl-video-${UUID.randomUUID()}.mp4")
                val postTwirlUntrimmedPath = File(VideoUtils.getVideoTempDirectory(reactContext), "twirl-video-${UUID.randomUUID()}.mp4")
                // Split the recording into the pre-twirl and twirl parts in the background
                thread(isDaemon = true, start = true) {
                    val start = System.currentTimeMillis()
                    // Both trims share twirlTimeMillis as the boundary. For a value of 4000 ms,
                    // the pre-twirl file holds the range ending at 4000 and the twirl file the
                    // range starting there.
                    VideoUtils.trimVideo(videoFile.path, preTwirlUntrimmedPath.path, -1, twirlTimeMillis)
                    VideoUtils.trimVideo(videoFile.path, postTwirlUntrimmedPath.path, twirlTimeMillis, -1)
                    val timeCost = System.currentTimeMillis() - start
                    AxleLog.debug(TAG, "Time cost for video trimming: $timeCost")
                    // The original recording is deleted only after both trims, on the background
                    // thread.
                    videoFile.delete()
                }

                // The events are sent without waiting for the thread, so JavaScript may receive a
                // URI before its trimmed file is written.
                val savedUri = Uri.fromFile(preTwirlUntrimmedPath).toString()
                sendVideoRecordedEvent(savedUri, VideoType.preTwirl, timestamp, poseDetectionHandler.cameraMetadata!!, poseDetectionHandler.sessionMetadata!!)
                val savedTwirlUri = Uri.fromFile(postTwirlUntrimmedPath).toString()
                // The twirl event carries the extraction handler's metadata, not the pose
                // handler's.
                sendVideoRecordedEvent(savedTwirlUri, VideoType.twirl, timestamp, frameExtractionHandler.cameraMetadata!!, frameExtractionHandler.sessionMetadata!!)
            } else {
                sendVideoRecordedEvent(null, VideoType.preTwirl, timestamp, poseDetectionHandler.cameraMetadata!!, poseDetectionHandler.sessionMetadata!!)
                sendVideoRecordedEvent(null, VideoType.twirl, timestamp, frameExtractionHandler.cameraMetadata!!, frameExtractionHandler.sessionMetadata!!)
            }
        } ?: run {
            sendVideoRecordedEvent(null, VideoType.preTwirl, timestamp, poseDetectionHandler.cameraMetadata!!, poseDetectionHandler.sessionMetadata!!)
            sendVideoRecordedEvent(null, VideoType.twirl, timestamp, frameExtractionHandler.cameraMetadata!!, frameExtractionHandler.sessionMetadata!!)
        }
    }

    /**
     * All four senders emit through RCTEventEmitter with this view's id, so the event reaches the
     * matching JavaScript component.
     */
    private fun sendCameraStartedEvent() {
        reactContext.getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(id, TWIRL_ON_CAMERA_STARTED, null)
    }

    private fun sendVideoRecordedEvent(uri: String?, type: VideoType, timestamp: String, cameraMetadata: CameraMetadata, sessionMetadata: SessionMetadata) {
        val videoEvent = Video( uri, type, timestamp, cameraMetadata, sessionMetadata).toEvent()
        reactContext.getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(id, TWIRL_ON_VIDEO_RECORDED, videoEvent)
    }

    private fun sendFeedbackEvent(event : WritableMap) {
        reactContext.getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(id, TWIRL_ON_POSE_FEEDBACK, event)
    }

    private fun sendFrameExtractedEvent(event : WritableMap) {
        reactContext.getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(id, TWIRL_ON_FRAME_EXTRACTED, event)
    }

    /**
     * Declared in the only order the state can advance.
     */
    private enum class State {
        INITIAL, DETECTION, EXTRACTION
    }
}
