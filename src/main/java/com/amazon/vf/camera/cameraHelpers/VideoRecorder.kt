/*
 * Runs one MediaRecorder session that writes a single clip to disk. Construction checks streaming
 * optimization against isStreamingSupported and adjusts the output format to match. Callers must
 * use initRecorder, then startRecorder, then stopRecorder or dispose. initRecorder creates the
 * file, the recorder and a RecordedFileObserver on that file. Stopping calls MediaRecorder.stop on
 * a worker thread while the caller blocks until the observer reports the file closed.
 */
package com.amazon.vf.camera.cameraHelpers

import android.annotation.SuppressLint
import android.media.MediaRecorder
import android.view.Surface
import com.amazon.vf.camera.logger.ICameraLogger
import com.facebook.react.uimanager.ThemedReactContext
import java.io.File

class VideoRecorder(
    private val outputSettings: OutputSettings,
    private val recordingSettings: RecordingSettings,
    private val log: ICameraLogger,
) {
    private var isRecording = false
    private var videosDirectoryName: String
    private lateinit var fileObserver: RecordedFileObserver
    private lateinit var mediaRecorder: MediaRecorder
    var startRecordingTime: Long = 0
        private set

    lateinit var outputPath: String

    init {
        val streamingSupported = isStreamingSupported(log)
        if (outputSettings.isOptimizeForStreaming && !streamingSupported) {
            log.warn(
                "VFCameraVideoRecorder",
                "Android version doesn't support MPEG_2_TS, recording without streaming optimization",
            )
            outputSettings.isOptimizeForStreaming = false
        }
        videosDirectoryName = outputSettings.outputDirectory
        // Runs after the streaming flag is cleared, so an unsupported device is never forced to
        // MPEG_2_TS. Its first branch instead turns an MPEG_2_TS choice into MPEG_4.
        fixPixelFormatIfNeeded(streamingSupported)
    }

    @SuppressLint("InlinedApi")
    private fun fixPixelFormatIfNeeded(isStreamingSupported: Boolean) {
        if (!isStreamingSupported && recordingSettings.pixelFormat == MediaRecorder.OutputFormat.MPEG_2_TS) {
            log.warn(
                "VFCameraVideoRecorder",
                "Output streaming optimization not supported. Replacing pixel format to MPEG_4",
            )
            recordingSettings.pixelFormat = MediaRecorder.OutputFormat.MPEG_4
        } else if (outputSettings.isOptimizeForStreaming && recordingSettings.pixelFormat != MediaRecorder.OutputFormat.MPEG_2_TS) {
            log.info(
                "VFCameraVideoRecorder",
                "Output streaming optimization required. Replacing pixel format to MPEG_2_TS",
            )
            recordingSettings.pixelFormat = MediaRecorder.OutputFormat.MPEG_2_TS
        }
    }

    fun initRecorder(reactContext: ThemedReactContext, recorderSurface: Surface) {
        val file = initializeFile(reactContext, log)
        // Must be set before createRecorder, which hands outputPath to the recorder as its output
        // file.
        outputPath = file.absolutePath
        log.debug("VFCameraVideoRecorder", "Creating file: $outputPath")
        file.createNewFile()
        mediaRecorder = createRecorder(recorderSurface)
        // The observer watches the canonical path of the file, which stopRecorder later waits on.
        fileObserver = RecordedFileObserver(file.canonicalPath, log)
        fileObserver.startWatching()
    }

    fun startRecorder() {
        // Throws if initRecorder has not run, because mediaRecorder is lateinit.
        mediaRecorder.prepare()
        mediaRecorder.start()
        isRecording = true
        startRecordingTime = System.currentTimeMillis()
        log.info("VFCameraVideoRecorder", "Started camera recording")
    }

    fun stopRecorder() {
        log.info("VFCameraVideoRecorder", "Stopping camera recording...")
        if (!isRecording) {
            log.error("VFCameraVideoRecorder", "Camera is not recording. Unable to stop.")
            return
        }
        // Cleared before stopping, so a repeated stopRecorder or a later dispose does not stop a
        // second time.
        isRecording = false
        // The recorder is stopped on a separate thread; completion is awaited through the file observer
        val thread = Thread {
            log.debug("VFCameraVideoRecorder", "Stopping recorder...")
            try {
                mediaRecorder.stop()
                log.debug("VFCameraVideoRecorder", "Recorder successfully stopped")
            } catch (e: RuntimeException) {
                log.error("VFCameraVideoRecorder", "Failed to stop media recorder", e)
            }
        }
        thread.start()
        // Blocks the calling thread until the observer reports the file closed after the worker
        // thread's stop.
        fileObserver.waitForFileToBeClosed()
        fileObserver.stopWatching()
        log.debug("VFCameraVideoRecorder", "Stopped camera recording. Output path: $outputPath")
    }

    /**
     * Requires initRecorder to have run. A recording still in progress is stopped first and waited
     * for before release.
     */
    fun dispose() {
        if (isRecording) {
            stopRecorder()
        }
        mediaRecorder.release()
        fileObserver.stopWatching()
    }

    private fun initializeFile(reactContext: ThemedReactContext, log: ICameraLogger): File {
        val prefix = recordingSettings.prefix
        // A blank prefix writes straight into the output directory. Otherwise the clip goes into a
        // subdirectory, e.g. "videos/default".
        val dirPath = if (prefix.isNullOrBlank()) videosDirectoryName else "$videosDirectoryName/${recordingSettings.prefix}"
        val outputDirectory = createOutputDirectory(dirPath, reactContext, log)
        // The file name is fixed, so every session with the same directory and prefix targets the
        // same videoClip.<extension> path.
        return File(outputDirectory, "videoClip.${recordingSettings.extension}")
    }

    private fun createRecorder(surface: Surface) = recorderCreator(
        surface = surface,
        outputSettings = outputSettings,
        pixelFormat = recordingSettings.pixelFormat,
        outputPath = outputPath,
    )
}
