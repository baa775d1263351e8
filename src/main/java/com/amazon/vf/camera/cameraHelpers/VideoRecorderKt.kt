/*
 * Builds MediaRecorder instances from OutputSettings with a Surface as video input.
 * recorderCreator sets the source, the output format and the file before the encoder settings, the
 * order MediaRecorder requires, and attaches the surface last. dummyRecorderCreateAndRelease
 * prepares and releases a throwaway MPEG_4 recorder on an app-private file without ever recording.
 */
@file:JvmName("VideoRecorderKt")

package com.amazon.vf.camera.cameraHelpers

import android.media.MediaRecorder
import android.view.Surface
import com.facebook.react.uimanager.ThemedReactContext
import java.io.File

fun dummyRecorderCreateAndRelease(
  reactContext: ThemedReactContext,
  recorderSurface: Surface,
  outputSettings: OutputSettings
) {
  val dummyFile = File(reactContext.filesDir, "dummy_file")
  val recorder = recorderCreator(
    surface = recorderSurface,
    outputSettings = outputSettings,
    pixelFormat = MediaRecorder.OutputFormat.MPEG_4,
    outputPath = dummyFile.absolutePath,
  )
  recorder.prepare()
  recorder.release()
}

fun recorderCreator(surface: Surface, outputSettings: OutputSettings, pixelFormat: Int, outputPath: String) = MediaRecorder().apply {
  setVideoSource(MediaRecorder.VideoSource.SURFACE)
  setOutputFormat(pixelFormat)
  setOutputFile(outputPath)
  setVideoEncodingBitRate(outputSettings.avgBitrate)
  setVideoFrameRate(outputSettings.fps)
  setVideoSize(outputSettings.frameWidth, outputSettings.frameHeight)
  setOrientationHint(outputSettings.orientation)
  setVideoEncoder(outputSettings.codec)
  setInputSurface(surface)
}
