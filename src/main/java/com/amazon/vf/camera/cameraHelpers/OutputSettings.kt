package com.amazon.vf.camera.cameraHelpers

import android.media.MediaRecorder
import com.amazon.vf.camera.logger.ICameraLogger

private const val TAG = "VFCameraSettings"

/**
 * A class handling the output settings. Used to calculate recording/stream output
 * settings needed to make the recording/stream data uniform between every Android run.
 * @constructor Create empty Output settings
 */
class OutputSettings(
    private val log: ICameraLogger
) {
    /**
     * Video orientations.
     */
    private val orientationMap = mapOf(
    "portrait" to 270,
    "landscapeRight" to 0,
    "landscapeLeft" to 180,
    "portraitUpsideDown" to 90)

    /**  Video orientation. */
     var orientation: Int = 90

    /**  Supported codecs map.*/
    private val availableCodecs = mapOf(
        "hevc" to MediaRecorder.VideoEncoder.HEVC,
        "h264" to MediaRecorder.VideoEncoder.H264,
        "h263" to MediaRecorder.VideoEncoder.H263,
        "vp8" to MediaRecorder.VideoEncoder.VP8,
        "mpeg4sp" to MediaRecorder.VideoEncoder.MPEG_4_SP,
        "DEFAULT" to MediaRecorder.VideoEncoder.DEFAULT
    )

    /**  Codec. */
    var codec: Int = MediaRecorder.VideoEncoder.H264

    /** Update codec. Will try and fill available codecs if possible otherwise
     * will assign with default one as defined by default {@link #codec}.
     * @param codecStr received codec as string
     */
    fun setCodec(codecStr: String?) {
        if (codecStr.isNullOrBlank()) {
            return
        }
        if (availableCodecs.containsKey(codecStr)) {
            codec = availableCodecs[codecStr]!!
        }
        else{
            // Unknown codec names keep the current codec rather than resetting it.
            log.warn(TAG, "Coded '$codecStr' is unexpected value. Setting with default.")
        }
    }
    /** Video frame height to record. */
    var frameHeight: Int = 480

    /** Video frame width to record. */
    var frameWidth: Int = 640

    /** Whether the video should be optimized for streaming. */
    var isOptimizeForStreaming: Boolean = false

    /** Video required avgVideoBitrate . */
    var avgBitrate: Int = 2500000

    /** Video required FPS. */
    var fps: Int = 30

    /**
     * Directory name resolved under the cache dir by createOutputDirectory.
     */
    var outputDirectory: String = "recorded_videos"

    // Default priority if not set.
    var targetsPriority: List<CameraTarget> = listOf(CameraTarget.Preview, CameraTarget.FrameProcessing, CameraTarget.Record)
        private set

    /** Update camera output targets priorities.
     * @param targetsPriorityList received new list of camera output targets in string format
     */
    fun setTargetsPriorityList(targetsPriorityList: List<String>) {
        log.info(TAG, "camera output targets priorities were set: $targetsPriorityList")
        // Every entry must be a key of strToCameraTarget; an unknown name throws a
        // NullPointerException and leaves the previous priority in place.
        targetsPriority = targetsPriorityList.map { strToCameraTarget[it]!! }.toList()
    }

    /** Update video orientation. Will try and fill available video orientation if possible otherwise
     * will assign with default one as defined by default {@link #orientation}.
     * @param orientationStr received orientation as string
     */
    fun setOrientation(orientationStr: String?) {
        // Null or blank input keeps the current orientation.
        if (orientationStr.isNullOrBlank()) {
            return
        }
        if (orientationMap.containsKey(orientationStr)) {
            orientation = orientationMap[orientationStr]!!
        }
        else{
            log.warn(TAG, "Video orientation '$orientationStr' is unexpected value. Setting with default.")
        }
    }

    override fun toString(): String {

        // Reverse lookups print null when the current value is not in the map.
        return "orientation: '${getKey(orientationMap, orientation)}'," +
                "codec: '${getKey(availableCodecs, codec)}'," +
                "outputFrame: '$frameHeight x $frameWidth',"+
                "avgBitrate: '$avgBitrate',"+
                "fps: '$fps',"+
                "isOptimizedForStreaming: '$isOptimizeForStreaming'"
    }
}
