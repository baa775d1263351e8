/*
 * Connects a recorder to the camera orchestrator's sink contract. The orchestrator passes its
 * supported sizes to isUsable and acquireSurface and receives a Surface to draw frames into, then
 * later calls releaseSurface. The recorder is created on the first acquireSurface and kept across
 * release and acquire cycles, paused and resumed rather than rebuilt. start and stop act on that
 * recorder and only log when no surface has been acquired yet.
 */
package com.amazon.axle.vbc.camera.sink

import android.content.Context
import android.util.Size
import android.view.Surface
import com.amazon.axle.vbc.camera.CameraOrchestrator
import com.amazon.wellness.platform.logging.AxleLog
import java.io.File
import java.io.IOException

/**
 * A CameraSink that records video from the camera
 */
class VideoRecorderSink(private val context: Context) : CameraOrchestrator.CameraSink() {
    /**
     * Null until the first acquireSurface succeeds; after that it stays set, so later acquisitions
     * reuse the same recorder.
     */
    private var recorder: Recorder? = null
    /**
     * Written by both isUsable and acquireSurface; reading it before either runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dimensions: Size

    @Throws(IOException::class)
    override fun acquireSurface(sizes: Array<Size>): Surface {
        dimensions = determineBestSize(sizes)

        // The computed dimensions are used only at creation, so an existing recorder keeps its
        // original size even if a later best size differs.
        val recorder = recorder ?: Recorder.createFromContext(context, dimensions)
        recorder.resume()
        this.recorder = recorder

        return recorder.getSurface()
    }

    override fun releaseSurface() {
        // Pauses rather than releasing, so the same recorder can be resumed on the next
        // acquireSurface.
        recorder?.pause()
    }

    override fun getTargetHeights(): IntArray {
        return intArrayOf(720)
    }

    /**
     * The sink is usable only if the best available size is at least 1280x720.
     */
    override fun isUsable(sizes: Array<Size>): Boolean {
        dimensions = determineBestSize(sizes)
        // For example, 1920x1080 and 1280x720 pass, while 1280x640 fails on height; the check also
        // overwrites dimensions.
        return dimensions.height >= 720 && dimensions.width >= 1280
    }

    override fun getAspectRatio(): Pair<Int, Int> {
        return ASPECT_RATIO
    }

    fun start() {
        if (recorder == null) {
            AxleLog.debug(TAG, "The VideoRecorderSink hasn't acquired a surface; ignoring start request...")
        }

        // With no recorder, the call is skipped after the debug log.
        recorder?.start()
    }

    fun stop(): File? {
        if (recorder == null) {
            AxleLog.error(TAG, "Stop on unstarted recorder")
        }

        // Returns null when no recorder exists, otherwise whatever file the recorder's stop
        // yields.
        return recorder?.stop()
    }

    private companion object {
        private const val TAG = "VideoRecorderSink"
        private val ASPECT_RATIO = Pair(16, 9)
    }
}
