/*
 * Camera2 helpers that choose a camera id by lens facing, report whether streaming is available by
 * SDK level, pick a still-image output size and select a target frame-rate range. Each reads
 * CameraCharacteristics or CameraManager directly and logs decisions through AxleLog. None of them
 * keeps state between calls.
 */
@file:JvmName("CameraUtilsKt")

package com.amazon.wellness.jack.camera.cameraHelpers

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.util.Range

import com.amazon.wellness.platform.logging.AxleLog

private const val TAG: String = "JackCameraUtils"

@Throws(CameraAccessException::class)
fun findCameraId(
    deviceSettings: CaptureDeviceSettings,
    cameraManager: CameraManager
) : String {
    // In case of emulator, use default camera.
    if (Build.FINGERPRINT != null && Build.FINGERPRINT.contains("generic")) {
        // Emulator builds, detected by "generic" in the fingerprint, skip lens matching and take
        // the first listed id.
        return cameraManager.cameraIdList[0]
    }

    // Returns the first id whose LENS_FACING equals the requested position; a camera that reports
    // no LENS_FACING yields null and is skipped.
    val foundId = cameraManager.cameraIdList.firstNotNullOfOrNull { id ->
        val characteristics = cameraManager. getCameraCharacteristics(id)
        val cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING)
        if (deviceSettings.position == cOrientation) id else null
    }

    if( foundId == null) {
        AxleLog.error(TAG,
            "Requested camera is not available. Using default camera instead.")
        // When no camera's facing matches, this falls back to the first listed id instead of
        // failing.
        return cameraManager.cameraIdList[0]
    }

    return foundId
}

/**
 * True only for SDK level 26 and above; the result is logged on each call.
 */
fun isStreamingSupported(): Boolean {
    val streamingSupported = when {
        // Check supported version here
        android.os.Build.VERSION.SDK_INT >= 26 -> true
        else -> false
    }
    AxleLog.info(TAG, "Is streaming supported:$streamingSupported, current android SDK level:${Build.VERSION.SDK_INT}")
    return streamingSupported
}

fun getImageCaptureOutputSize(
    characteristics: CameraCharacteristics,
    imageFormat: Int,
): SmartSize {
    // The target is fixed at 640x480, and the preset in CaptureDeviceSettings plays no part here.
    val requestedOutputSize = SmartSize(640, 480)

    val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!

    val outputFormats = config.outputFormats
    val allSizes = config.getOutputSizes(imageFormat)

    AxleLog.debug(TAG,"getImageCaptureOutputSize: supported formats (requested = $imageFormat):")
    outputFormats.forEach { f ->
        AxleLog.debug(TAG,"getImageCaptureOutputSize: $f")
    }

    AxleLog.debug(TAG,"getImageCaptureOutputSize: supported sizes (requested = $requestedOutputSize):")
    allSizes.forEach {  s ->
        AxleLog.debug(TAG,"getImageCaptureOutputSize: $s")
    }

    // Same ascending-area search as getPreviewOutputSize. A camera offering 320x240, 640x480 and
    // 1280x720 yields 640x480. If only 320x240 exists, that size is returned as the largest.
    val validSizes: List<SmartSize> = allSizes
            .sortedWith { val1, val2 -> compareValues(val1.height * val1.width, val2.height * val2.width) }
            .map{ size -> SmartSize(size.width, size.height) }


    // Then, get the smallest output size that is at least as large as the requested size
    return validSizes.firstOrNull { (it.long >= requestedOutputSize.long) && (it.short >= requestedOutputSize.short) } ?: validSizes.last()
}

fun getConstrainedUpperFPSRange(
    cameraCharacteristics: CameraCharacteristics,
    minFPS: Int,
    maxFPS: Int): Range<Int> {
    val ranges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)

    if (ranges != null && ranges.isNotEmpty()) {
        // Keeps ranges inside minFPS..maxFPS and sorts them by lower bound, then upper bound. With
        // minFPS 15 and maxFPS 30, the ranges 15-30, 24-30 and 30-30 give 30-30.
        val validRanges = ranges
            .filter{ range -> (range.lower >= minFPS) && (range.upper <= maxFPS)}
            .sortedWith(compareBy({ it.lower }, { it.upper }))
        if (validRanges.isNotEmpty()) {
            // Pick the range with the highest lower bound, then the highest upper bound
            return validRanges.last()
        }
        // Both fallbacks return the caller's own bounds unchanged, whether the camera reports no
        // ranges or none of them fits.
        AxleLog.warn(TAG, "No valid camera ranges found, use default ($minFPS, $maxFPS)")
        return Range(minFPS, maxFPS)
    } else {
        AxleLog.warn(TAG, "Cannot get camera FPS ranges, use default ($minFPS, $maxFPS)")
        return Range(minFPS, maxFPS)
    }
}
