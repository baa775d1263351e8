/*
 * Records video from a Surface into a file through MediaRecorder. Construction may rewrite the
 * shared settings objects so the container format matches streaming support. initRecorder must
 * then run before startRecorder, stopRecorder or dispose, since it sets the lateinit recorder,
 * observer and output path. stopRecorder stops the recorder on a new thread while the caller waits
 * up to two seconds for a RecordedFileObserver to see the file closed. recorderCreator builds
 * every MediaRecorder here.
 */
package com.amazon.wellness.jack.camera.cameraHelpers

import android.annotation.SuppressLint
import android.media.MediaRecorder
import android.view.Surface

import com.amazon.wellness.jack.react.createOutputDirectory
import com.amazon.wellness.jack.react.getAbsoluteStoragePath
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.uimanager.ThemedReactContext

import java.io.File
import java.io.IOException

private const val TAG = "JackCameraVideoRecorder"

class VideoRecorder(
    private val outputSettings: OutputSettings,
    private val recordingSettings: RecordingSettings,
) {
  var isRecording = false
  private var videosDirectoryName = ""
  private lateinit var mediaRecorder: MediaRecorder
  private lateinit var fileObserver: RecordedFileObserver
  lateinit var outputPath: String

  /**
   * Only one branch can apply. Without streaming support, an MPEG_2_TS request falls back to
   * MPEG_4. Otherwise, when optimizing for streaming, any other format becomes MPEG_2_TS; for
   * example, MPEG_4 with the flag set turns into MPEG_2_TS.
   */
  @SuppressLint("InlinedApi")
  private fun fixPixelFormatIfNeeded(isStreamingSupported: Boolean) {
    // replacing file format to MPEG_4
    if (!isStreamingSupported &&
        recordingSettings.pixelFormat == MediaRecorder.OutputFormat.MPEG_2_TS) {
      AxleLog.warn(
          TAG,
          "Output streaming optimization not supported. Replacing pixel format to MPEG_4",
      )
      recordingSettings.pixelFormat = MediaRecorder.OutputFormat.MPEG_4
    }

    // replacing file format to MPEG_2_TS
    else if (outputSettings.isOptimizeForStreaming &&
        recordingSettings.pixelFormat != MediaRecorder.OutputFormat.MPEG_2_TS) {
      AxleLog.info(
          TAG,
          "Output streaming optimization required. Replacing pixel format to MPEG_2_TS",
      )
      recordingSettings.pixelFormat = MediaRecorder.OutputFormat.MPEG_2_TS
    }
  }

  // method for initialize MediaRecorder
  @Throws(IOException::class)
  fun initRecorder(reactContext: ThemedReactContext, recorderSurface: Surface) {

    val outputFile = initializeFile(reactContext)
    // outputPath must be assigned before createRecorder, which reads it to set the recorder's
    // output file.
    outputPath = outputFile.absolutePath
    AxleLog.debug(TAG, "Creating file: $outputPath")

    outputFile.createNewFile()
    mediaRecorder = createRecorder(recorderSurface)
    fileObserver = RecordedFileObserver(outputFile.canonicalPath)
    // Watching starts before recording, so the close event that ends stopRecorder's wait is not
    // missed.
    fileObserver.startWatching()
  }

  // method for start
  @Throws(IOException::class)
  fun startRecorder() {
    mediaRecorder.prepare()
    mediaRecorder.start()
    isRecording = true
    AxleLog.info(TAG, "Started camera recording")
  }

  fun stopRecorder() {
    AxleLog.info(TAG, "Stopping camera recording...")
    if (!isRecording) {
        AxleLog.error(TAG, "Camera is not recording. Unable to stop.")
        return;
    }

    // isRecording is cleared before stopping, so a repeated call returns at the guard above.
    isRecording = false
    Thread(
            Runnable {
                // stop on background thread
                AxleLog.debug(TAG, "Stopping recorder...")
                mediaRecorder.stop()
                AxleLog.debug(TAG, "Recorder successfully stopped")
            }
        )
        .start()

    // Blocks the caller until the observer reports the file closed or two seconds pass, whichever
    // comes first.
    fileObserver.waitForFileToBeClosed()
    fileObserver.stopWatching()
    AxleLog.debug(TAG, "Stopped camera recording. Output path: $outputPath")
  }

  fun dispose() {
    if (isRecording) stopRecorder()
    // Both lateinit fields must already be set by initRecorder, or this access throws.
    mediaRecorder.release()
    fileObserver.stopWatching()
  }

  private fun initializeFile(reactContext: ThemedReactContext): File {
    val videosDirectory = createOutputDirectory(videosDirectoryName, reactContext)
    return File(
        videosDirectory,
        "${recordingSettings.prefix}.${recordingSettings.extension}",
    )
  }

  private fun createRecorder(surface: Surface) =
      recorderCreator(
          surface,
          outputSettings,
          recordingSettings.pixelFormat,
          outputPath,
      )

  init {
    val isStreamingSupported = isStreamingSupported()
    // Clearing the flag here keeps fixPixelFormatIfNeeded from switching to MPEG_2_TS on an
    // unsupported device.
    if (outputSettings.isOptimizeForStreaming && !isStreamingSupported) {
      AxleLog.warn(
          TAG,
          "Android version doesn't support MPEG_2_TS, recording without streaming optimization",
      )
      outputSettings.isOptimizeForStreaming = false
    }

    videosDirectoryName = outputSettings.outputDirectory
    fixPixelFormatIfNeeded(isStreamingSupported)
  }
}

/**
 * Builds an MPEG_4 recorder from the given surface and settings, writing to dummy_file inside the
 * storage path. It prepares and releases the recorder without ever starting it.
 */
fun dummyRecorderCreateAndRelease(
    reactContext: ThemedReactContext,
    recorderSurface: Surface,
    outputSettings: OutputSettings,
) {
  // create storage folder if missing
  val outputFile = File(getAbsoluteStoragePath(reactContext))
  if (!outputFile.exists()) {
    outputFile.mkdirs()
  }

  // Ensure that dummy_file is empty
  val dummyFile = File(outputFile, "dummy_file")
  if (dummyFile.exists()) {
    dummyFile.delete()
  }
  val outputPath = dummyFile.absolutePath

  val dummyRecorder =
      recorderCreator(
          recorderSurface,
          outputSettings,
          MediaRecorder.OutputFormat.MPEG_4,
          outputPath,
      )
  dummyRecorder.prepare()
  dummyRecorder.release()
}

/**
 * Setter order follows MediaRecorder's rules: the video source comes before the output format, and
 * the format comes before encoder, size, frame rate and bitrate.
 */
fun recorderCreator(
    surface: Surface,
    outputSettings: OutputSettings,
    pixelFormat: Int,
    outputPath: String,
) =
    MediaRecorder().apply {
      setVideoSource(MediaRecorder.VideoSource.SURFACE)
      setOutputFormat(pixelFormat)
      setOutputFile(outputPath)
      setVideoEncodingBitRate(outputSettings.avgBitrate)
      setVideoFrameRate(outputSettings.fps)
      // frameHeight is passed as the width argument, so the defaults of 480 and 640 give a 640 by
      // 480 video size.
      setVideoSize(
          outputSettings.frameHeight,
          outputSettings.frameWidth,
      )
      setOrientationHint(
          outputSettings.orientation,
      )
      setVideoEncoder(outputSettings.codec)
      setInputSurface(surface)
    }
