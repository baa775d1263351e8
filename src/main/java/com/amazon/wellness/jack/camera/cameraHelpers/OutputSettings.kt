/*
 * Holds the video parameters that recorderCreator copies onto a MediaRecorder. Fields are public
 * and start with defaults. setCodec and setOrientation take string keys and translate them through
 * private lookup maps. Null, blank or unknown keys leave the current value unchanged. toString
 * reports the fields for logging.
 */
package com.amazon.wellness.jack.camera.cameraHelpers

import android.media.MediaRecorder

import com.amazon.wellness.platform.logging.AxleLog

class OutputSettings() {
  var orientation = 90
  var codec = MediaRecorder.VideoEncoder.H264

  var frameWidth = 480
  var frameHeight = 640
  var avgBitrate = 2500000
  var fps = 30
  var isOptimizeForStreaming = false
  var outputDirectory = "recorded_videos"

  private val availableCodecs =
      mapOf(
          "hevc" to MediaRecorder.VideoEncoder.HEVC,
          "h264" to MediaRecorder.VideoEncoder.H264,
          "h263" to MediaRecorder.VideoEncoder.H263,
          "vp8" to MediaRecorder.VideoEncoder.VP8,
          "mpeg4sp" to MediaRecorder.VideoEncoder.MPEG_4_SP,
          "DEFAULT" to MediaRecorder.VideoEncoder.DEFAULT)

  fun setCodec(codecStr: String?) {
    if (codecStr.isNullOrBlank()) return
    if (!availableCodecs.containsKey(codecStr)) {
      AxleLog.warn(
          "JackCameraSettings",
          "Coded '$codecStr' is unexpected value. " + "Setting with default.",
      )
      return
    }

    // The containsKey check above guarantees a non-null lookup, so the cast cannot fail; for
    // example "vp8" stores MediaRecorder.VideoEncoder.VP8.
    codec = availableCodecs[codecStr] as Int
  }

  /**
   * Maps names to the rotation degrees passed to setOrientationHint; the default orientation of 90
   * equals the "portraitUpsideDown" entry.
   */
  private val orientationMap =
      mapOf(
          "portrait" to 270,
          "landscapeRight" to 0,
          "landscapeLeft" to 180,
          "portraitUpsideDown" to 90,
      )

  fun setOrientation(orientationStr: String?) {
    if (orientationStr.isNullOrBlank()) return
    if (!orientationMap.containsKey(orientationStr)) {
      AxleLog.warn(
          "JackCameraSettings",
          "Video orientation '$orientationStr' is unexpected value. " +
              "Setting with default.",
      )
      return
    }

    orientation = orientationMap[orientationStr] as Int
  }

  override fun toString(): String {
    return "orientation: '${orientationMap.getKey(orientation)}'," +
        "codec: '${availableCodecs.getKey(codec)}'," +
        "outputFrame: '${this.frameHeight} x ${this.frameWidth}'," +
        "avgBitrate: '${this.avgBitrate}'," +
        "fps: '${this.fps}'," +
        "isOptimizedForStreaming: '${this.isOptimizeForStreaming}'"
  }
}
