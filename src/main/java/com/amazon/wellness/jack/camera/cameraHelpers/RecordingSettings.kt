/*
 * Resolves the output file name and container format for a recording from optional strings. Prefix
 * and extension replace "default" and "mp4" only when non-blank. The format name goes through a
 * lookup map, so a null, blank or unknown name keeps MediaRecorder.OutputFormat.DEFAULT.
 */
package com.amazon.wellness.jack.camera.cameraHelpers

import android.media.MediaRecorder

import com.amazon.wellness.platform.logging.AxleLog

class RecordingSettings(
    filePrefix: String?,
    fileExtension: String?,
    filePixelFormat: String?,
) {

  var prefix = "default"
  var extension = "mp4"
  /**
   * VideoRecorder overwrites this when the streaming flag requires or rules out MPEG_2_TS.
   */
  var pixelFormat = MediaRecorder.OutputFormat.DEFAULT

  private val availablePixelFormat =
      mapOf(
          "mp4" to MediaRecorder.OutputFormat.MPEG_4,
          "mpeg2ts" to MediaRecorder.OutputFormat.MPEG_2_TS,
          "acc_adts" to MediaRecorder.OutputFormat.AAC_ADTS,
          "amr_nb" to MediaRecorder.OutputFormat.AMR_NB,
          "amr_wb" to MediaRecorder.OutputFormat.AMR_WB,
      )

  private fun setPixelFormat(pixelFormatStr: String?) {
    if (pixelFormatStr.isNullOrBlank()) return
    if (!availablePixelFormat.containsKey(pixelFormatStr)) {
      AxleLog.warn(
          "JackCameraSettings",
          "Coded '$pixelFormatStr' is unexpected value. " + "Setting with default.",
      )
      return
    }

    pixelFormat = availablePixelFormat[pixelFormatStr] as Int
  }

  override fun toString(): String {
    return "filePrefix: '$prefix'," +
        "fileExtension: '$extension'," +
        "filePixelFormat: '${availablePixelFormat.getKey(pixelFormat)}',"
  }

  /**
   * Kotlin runs initializers in source order, so this block must stay below availablePixelFormat,
   * which setPixelFormat reads.
   */
  init {
    if (!filePrefix.isNullOrBlank()) {
      prefix = filePrefix
    }
    if (!fileExtension.isNullOrBlank()) {
      extension = fileExtension
    }
    setPixelFormat(filePixelFormat)
  }
}
