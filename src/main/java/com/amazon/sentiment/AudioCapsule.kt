/*
 * Wraps a native audio capsule identified by a long handle. The companion loads the sentiment
 * native library when it is first used. Each factory passes raw samples, Opus bytes or a WAV path
 * to a native call, with start and end times in epoch milliseconds. A Success result's value
 * becomes the handle, and an Error becomes a NativeException. Callers must call release to free
 * the native side, because nothing here does so automatically.
 */
package com.amazon.sentiment

import androidx.annotation.Keep
import java.util.Date

/**
 * The androidx Keep annotation keeps this class out of code shrinking.
 */
@Keep
class AudioCapsule private constructor(val handle: Long) {

    fun release() {
        release(handle)
    }

    companion object {
        init {
            System.loadLibrary("sentiment")
        }

        fun createForRawAudio(startTime: Date, endTime: Date, audio: ShortArray): AudioCapsule {
            // Date.time gives the time in milliseconds since the epoch.
            val result = audioCapsuleFromRawAudio(startTime.time, endTime.time, audio)
            return when (result) {
                is Result.Success -> AudioCapsule(result.result)
                is Result.Error -> throw NativeException(result.errorMessage)
            }
        }

        fun createForOpusAudio(startTime: Date, endTime: Date, audio: ByteArray): AudioCapsule {
            val result = audioCapsuleFromOpusAudio(startTime.time, endTime.time, audio)
            return when (result) {
                is Result.Success -> AudioCapsule(result.result)
                is Result.Error -> throw NativeException(result.errorMessage)
            }
        }

        fun createForWavFile(wavFilePath: String): AudioCapsule {
            val result = audioCapsuleFromWavFile(wavFilePath)
            return when (result) {
                is Result.Success -> AudioCapsule(result.result)
                is Result.Error -> throw NativeException(result.errorMessage)
            }
        }

        // Group of private native functions responsible for the actual work
        // =================================================================

        @Keep
        private external fun audioCapsuleFromRawAudio(start_time: Long, end_time: Long, audio: ShortArray): Result<Long>

        @Keep
        private external fun audioCapsuleFromOpusAudio(start_time: Long, end_time: Long, audio: ByteArray): Result<Long>

        @Keep
        private external fun audioCapsuleFromWavFile(wavFilePath: String): Result<Long>

        @Keep
        private external fun release(handle: Long)
    }
}
