/*
 * Turns optional prefix, extension and format options into recording settings, keeping defaults
 * when an option is null or blank. Format names resolve through a fixed table to MediaRecorder
 * output format constants, and unknown names are logged and ignored. pixelFormat is publicly
 * writable so VideoRecorder can replace it later.
 */
package com.amazon.vf.camera.cameraHelpers

import android.media.MediaRecorder
import com.amazon.vf.camera.logger.ICameraLogger

class RecordingSettings(
  private val log: ICameraLogger,
  filePrefix: String?,
  fileExtension: String?,
  filePixelFormat: String?
) {
  var prefix = "default"
    private set
  var extension: String = "mp4"
    private set
  /**
   * Stays 0 unless setPixelFormat finds the given name in the table.
   */
  var pixelFormat = 0

  private val availablePixelFormat = mapOf(
    "mp4" to MediaRecorder.OutputFormat.MPEG_4,
    "mpeg2ts" to MediaRecorder.OutputFormat.MPEG_2_TS,
    "acc_adts" to MediaRecorder.OutputFormat.AAC_ADTS,
    "amr_nb" to MediaRecorder.OutputFormat.AMR_NB,
    "amr_wb" to MediaRecorder.OutputFormat.AMR_WB,
  )

  init {
    if (!filePrefix.isNullOrBlank()) this.prefix = filePrefix
    if (!fileExtension.isNullOrBlank()) this.extension = fileExtension
    setPixelFormat(filePixelFormat)
  }

  private fun setPixelFormat(pixelFormatStr: String?) {
    if (pixelFormatStr.isNullOrBlank()) return
    if (!availablePixelFormat.containsKey(pixelFormatStr)) {
      log.warn("VFCameraSettings", "Coded '$pixelFormatStr' is unexpected value. Setting with default.")
      return
    }
    this.pixelFormat = availablePixelFormat[pixelFormatStr]!!
  }

  override fun toString(): String {
    return "filePrefix: '$prefix'," +
      "fileExtension: '$extension'," +
      "filePixelFormat: '${getKey(availablePixelFormat, pixelFormat)}',"
  }
}
