/*
 * Wraps a prepared MediaRecorder that records H.264 MPEG-4 video from a surface into a temporary
 * file, guarding its calls with a four-state machine. createFromContext configures and prepares
 * the recorder, and callers feed frames through getSurface. They then start, may pause and resume,
 * and stop, which returns the file once. Redundant calls are logged and ignored; other transitions
 * throw IllegalStateException.
 */
package com.amazon.axle.vbc.camera.sink

import android.content.Context
import android.media.MediaRecorder
import android.util.Size
import android.view.Surface
import com.amazon.axle.vbc.camera.util.VideoUtils
import com.amazon.wellness.platform.logging.AxleLog
import java.io.File
import java.util.UUID

internal class Recorder(private val recorder: MediaRecorder, private val file: File) {
    enum class State {
        INITIAL,
        RECORDING,
        PAUSED,
        STOPPED
    }

    /**
     * Each method updates the state before calling the recorder, so a throwing recorder call still
     * leaves the new state.
     */
    private var state: State = State.INITIAL

    /**
     * Only INITIAL starts; PAUSED and STOPPED throw.
     */
    fun start() {
        when(state) {
            State.INITIAL -> {
                state = State.RECORDING
                recorder.start()
            }
            State.RECORDING -> AxleLog.warn(TAG, "Ignoring start() in state($state)")
            else -> throw IllegalStateException("Bad state transition  in state($state)")
        }
    }

    /**
     * Any state other than RECORDING, including STOPPED, is logged and ignored.
     */
    fun pause() {
        when (state) {
            State.RECORDING -> {
                state = State.PAUSED
                recorder.pause()
            }
            else -> AxleLog.warn(TAG, "Ignoring pause() in state($state)")
        }
    }

    fun resume() {
        when (state) {
            State.PAUSED -> {
                state = State.RECORDING
                recorder.resume()
            }
            State.INITIAL, State.RECORDING -> AxleLog.warn(TAG, "Ignoring resume() in state (${state})")
            else -> throw IllegalStateException("Bad state transition  in state($state)")
        }
    }

    /**
     * Returns the file only on the first stop; later calls return null, and stopping from INITIAL
     * throws.
     */
    fun stop(): File? {
        return when(state) {
            State.RECORDING, State.PAUSED -> {
                state = State.STOPPED
                recorder.stop()
                // After release the recorder cannot be reused, which makes STOPPED final.
                recorder.release()
                file
            }
            State.STOPPED -> {
                AxleLog.warn(TAG, "Ignoring stop() in state($state)")
                null
            }
            else -> throw IllegalStateException("Bad state transition  in state($state)")
        }
    }

    fun getSurface(): Surface = recorder.surface

    companion object {
        private const val TAG = "VideoRecorderSink"

        fun createFromContext(context: Context, dimensions: Size): Recorder {
            // A random UUID gives each recording its own file name in the temp directory.
            val file = File(VideoUtils.getVideoTempDirectory(context), "twirlVideo-${UUID.randomUUID()}.mp4")
            // MediaRecorder needs the source set before the output format, and the file, size and
            // encoder set after it.
            val recorder = MediaRecorder().apply {
                setVideoSource(MediaRecorder.VideoSource.SURFACE)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setOutputFile(file.absolutePath)
                setVideoEncodingBitRate(2500000)
                setVideoFrameRate(30)
                setVideoSize(1280, 720)
                // Stores a 270 degree rotation in the file's metadata for playback; the frames
                // themselves are not rotated.
                setOrientationHint(270)
                setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            }
            // The input surface exists only after prepare, so getSurface and start depend on this
            // call.
            recorder.prepare()
            return Recorder(recorder, file)
        }
    }
}
