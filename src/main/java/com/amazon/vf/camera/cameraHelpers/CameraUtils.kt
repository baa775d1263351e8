package com.amazon.vf.camera.cameraHelpers

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.media.Image
import android.os.Build
import android.util.Range
import androidx.annotation.RequiresApi
import com.amazon.vf.camera.Camera
import com.amazon.vf.camera.logger.ICameraLogger
import java.io.ByteArrayOutputStream
import kotlin.math.PI
import kotlin.math.atan

private const val TAG = "VFCameraUtils"

/**
 * Keys are the string forms callers pass for output targets; lookups elsewhere use !!, so an
 * unknown key throws rather than being skipped.
 */
val strToCameraTarget = mapOf(
    "preview" to CameraTarget.Preview,
    "record" to CameraTarget.Record,
    "frameProcessing" to CameraTarget.FrameProcessing)

val cameraTargetToStr = mapOf(
    CameraTarget.Preview to "preview",
    CameraTarget.Record to "record",
    CameraTarget.FrameProcessing to "frameProcessing"
)


@RequiresApi(Build.VERSION_CODES.O)
internal fun calculateHorizontalFOV(camCharacteristics: CameraCharacteristics, log: ICameraLogger) : Double {
    try {
        // Only the first Focal Length value is used for the calculation.
        val focalLengths: FloatArray? = camCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
        // Returning 0.0 on any failure keeps the caller's comparison working, since 0.0 still
        // beats the initial -1.0.
        if (focalLengths == null || focalLengths.isEmpty()) {
            log.warn(TAG, "Calculate FOV failed due active camera doesn't share Focal Length")
            return 0.0
        }
        val sensorSize = camCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
        if (sensorSize == null) {
            log.warn(TAG, "Calculate FOV failed due active camera doesn't share sensor physical size")
            return 0.0
        }
        // Pinhole model: FOV = 2·atan(w / 2f) in degrees. For a 6.4 mm wide sensor and 4 mm focal
        // length, atan(0.8) ≈ 38.7°, giving about 77.3°.
        val horizontalViewAngle = 2 * atan((sensorSize.width / (focalLengths[0] * 2)).toDouble()) * 180 / PI
        log.debug(TAG, "calculateHorizontalFOV(): FOV = $horizontalViewAngle")
        return horizontalViewAngle
    } catch (e: Exception) {
        log.warn(TAG, "Failed to calculate FOV. Message ${e.message} ")
        return 0.0
    }

}


@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal fun findCameraId(deviceSettings: CaptureDeviceSettings, cameraManager: CameraManager, log: ICameraLogger): String {
    // On builds whose fingerprint contains "generic" the first listed camera is used without
    // checking facing or FOV.
    if (Build.FINGERPRINT?.contains("generic") == true) {
        return cameraManager.cameraIdList[0]
    }
    var selectedCameraId: String? = null
    // Any real FOV, including the 0.0 failure value, is greater than -1.0, so the first matching
    // camera is always selected.
    var maxFOV = -1.0 // set initial FOV to something impossible
    for (cameraId in cameraManager.cameraIdList) {
        // Executing this action up to 5 times, on a 1 sec interval.
        for (retries in 0..4) {
            try {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (facing != null && facing == deviceSettings.position) {
                    val horizontalViewAngle = calculateHorizontalFOV(characteristics, log)
                    // Strictly greater, so on equal FOV the earlier camera id in the list wins.
                    if (horizontalViewAngle > maxFOV) {
                        maxFOV = horizontalViewAngle
                        selectedCameraId = cameraId
                    }
                }
                // Leave the retry loop once characteristics were read, whether or not the camera
                // matched.
                break
            } catch (e: IllegalArgumentException) {
                log.warn(TAG, "Camera was not available, retrying in 1 sec...")
                // Camera is not available, waiting to see if it's freed up.
                Thread.sleep(1000)
            }
        }
    }
    // Reached when no camera faces the requested position or all retries failed; an empty id list
    // makes the fallback throw.
    if (selectedCameraId == null) {
        log.error(
            TAG,
            "Requested camera is not available. Using default camera instead."
        )
        return cameraManager.cameraIdList[0]
    } else {
        log.info(TAG, "Chosen camera id: $selectedCameraId")
    }
    return selectedCameraId
}

/** Check if current device API version is supported by both current implementation and Camera2 API so that recording/streaming process will be allowed. */
internal fun isStreamingSupported(log: ICameraLogger): Boolean {
    val currentAndroidAPIVersion = Build.VERSION.SDK_INT
    val isSupported = currentAndroidAPIVersion >= Build.VERSION_CODES.O
    log.info(TAG,"Is streaming supported:$isSupported, current android SDK level:$currentAndroidAPIVersion")
    return isSupported
}

/**
 * Given camera FPS range, return a constrained FPS range according to interval input.
 * @param cameraCharacteristics characteristics for the device camera.
 * @param minFPS the minimum FPS range that is considered valid.
 * @param maxFPS the maximum FPS range that is considered valid.
 * @return the valid range with the highest lower bound, and then the highest upper bound.
 * @note in case camera characteristics aren't supported by the device, or device FPS range is outside given interval use interval itself.
 * */
 fun getConstrainedUpperFPSRange(cameraCharacteristics: CameraCharacteristics, minFPS: Int, maxFPS: Int, log: ICameraLogger) : Range<Int> {
    val availableFPSRanges : Array<Range<Int>>? = cameraCharacteristics.get(
        CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
    if (availableFPSRanges == null || availableFPSRanges.isEmpty()) {
        log.warn(TAG,"Cannot get camera FPS ranges, use default (${minFPS}, $maxFPS)")
        return Range(minFPS, maxFPS)
    }

    // Keeps only ranges fully inside [minFPS, maxFPS], ordered by lower then upper bound, so the
    // last one has the highest lower bound. E.g. with 15..30, 30..30, 24..30 and limits 15..30,
    // 30..30 is chosen.
    val filteredRanges: List<Range<Int>> = availableFPSRanges
            .filter { range -> range.lower >= minFPS && range.upper <= maxFPS }
            .sortedWith(compareBy({ range -> range.lower }, { range -> range.upper }))

    val selectedRange = filteredRanges.lastOrNull()
        ?: run {
            log.warn(TAG,"No valid camera ranges found, use default (${minFPS}, $maxFPS)")
            return Range(minFPS, maxFPS)
        }

    return selectedRange
}

fun getSceneMode(log: ICameraLogger, isMockMode: Boolean): Int {
    // Mock mode alone forces DISABLED, independent of the device model check, which itself returns
    // false in mock mode.
    return if(deviceModelHasPrefixInList(Camera.DISABLE_SCENE_DEVICES,isMockMode) || isMockMode) {
        log.info(TAG,"Scene mode 'Sports' is not supported on this device, use Scene mode 'Disabled' instead.")
        CameraMetadata.CONTROL_SCENE_MODE_DISABLED
    }
    else {
        log.info(TAG,"Capture session will be configured with Scene mode: 'Sports'")
        CameraMetadata.CONTROL_SCENE_MODE_SPORTS
    }
}

/** Return if current device model has a prefix from input prefixes list.
 * deviceModelPrefixList - list of devices for checking
 * isMockMode - if in mock mode, will return false.
 * */
 fun deviceModelHasPrefixInList(deviceModelPrefixList: List<String>, isMockMode: Boolean):Boolean {
    if(isMockMode)
        return false
    for(deviceModelPrefix in deviceModelPrefixList) {
        // Matching is by prefix, so one entry covers every model name starting with it.
        if(Build.MODEL.startsWith(deviceModelPrefix))
            return true
    }
    return false
}

/** Convert Image in YUV_420_888 format to a JPEG byte array that can be later be converted to bitmap and saved. */
fun image_YUV_420_888_ToByteArray(image: Image): ByteArray {
    val nv21: ByteArray = YUV_420_888toNV21(image)
    val width: Int = image.width
    val height: Int = image.height
    return NV21toJPEG(nv21, width,  height)
}
/** Copy the planes of a YUV_420_888 Image into a single byte array in NV21 order (Y, V, U). */
private fun YUV_420_888toNV21(image: Image): ByteArray {
    val yBuffer = image.planes[0].buffer
    val uBuffer = image.planes[1].buffer
    val vBuffer = image.planes[2].buffer
    // Copies row by row using each plane's row and pixel stride, so any padding is skipped.
    val width = image.width
    val height = image.height
    val chromaWidth = (width + 1) / 2
    val chromaHeight = (height + 1) / 2
    val nv21 = ByteArray(width * height + 2 * chromaWidth * chromaHeight)
    val yRowStride = image.planes[0].rowStride
    val yPixelStride = image.planes[0].pixelStride
    var pos = 0
    for (row in 0 until height) {
        for (col in 0 until width) {
            nv21[pos++] = yBuffer.get(yBuffer.position() + row * yRowStride + col * yPixelStride)
        }
    }
    val uRowStride = image.planes[1].rowStride
    val uPixelStride = image.planes[1].pixelStride
    val vRowStride = image.planes[2].rowStride
    val vPixelStride = image.planes[2].pixelStride
    // NV21 expects V before U after the luma plane, hence the interleaved V, U order.
    for (row in 0 until chromaHeight) {
        for (col in 0 until chromaWidth) {
            nv21[pos++] = vBuffer.get(vBuffer.position() + row * vRowStride + col * vPixelStride)
            nv21[pos++] = uBuffer.get(uBuffer.position() + row * uRowStride + col * uPixelStride)
        }
    }
    return nv21
}

private fun NV21toJPEG(nv21: ByteArray, width: Int, height: Int): ByteArray {
    val out  = ByteArrayOutputStream()
    val yuv = YuvImage(nv21, ImageFormat.NV21, width, height, null)
    // Quality 100 is maximum JPEG quality; the crop rect covers the whole frame.
    yuv.compressToJpeg(Rect(0, 0, width, height), 100, out)
    return out.toByteArray()
}
