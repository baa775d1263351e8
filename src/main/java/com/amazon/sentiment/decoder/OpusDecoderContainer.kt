/*
 * Decodes Opus bytes into PCM samples through the native "sentiment" library and wraps them, with
 * the caller's format and time range, in a RecordedAudio. The companion loads the library, reads
 * the decoder's sample rate and channel count, and creates one native handle that every instance's
 * decodeData passes to decodeOpus. Native failures arrive as Result.Error and are rethrown as
 * NativeException.
 */
package com.amazon.sentiment.decoder

import com.amazon.sentiment.NativeException
import com.amazon.sentiment.Result
import com.amazon.tonesdk.model.AudioFormat
import com.amazon.tonesdk.model.RecordedAudio

import java.util.Date

import kotlin.NoWhenBranchMatchedException

class OpusDecoderContainer {
    companion object {
        val OPUS_DECODER_SAMPLE_RATE: Int
        val OPUS_DECODER_AUDIO_CHANNELS: Int

        /**
         * Companion members initialize in declaration order, so this block loads the library
         * before opusCreationResult calls new_().
         */
        init {
            System.loadLibrary("sentiment")
            OPUS_DECODER_SAMPLE_RATE = getOpusDecoderSampleRate()
            OPUS_DECODER_AUDIO_CHANNELS = getOpusDecoderAudioChannels()
        }

        /// Handle of the single native Opus decoder, created once when the class is loaded.
        /// A failed creation is reported as `Result.Error` and surfaces as a `NativeException`.
        private val opusCreationResult = new_()
        private val opusHandle: Long = when (opusCreationResult) {
            is Result.Success -> opusCreationResult.result
            is Result.Error -> {
                throw NativeException(opusCreationResult.errorMessage)
            }
            else -> throw NoWhenBranchMatchedException()
        }

        private external fun new_(): Result<Long>
        private external fun release(handle: Long): Unit
        private external fun decodeOpus(handle: Long, audio: ByteArray): Result<Array<Short>>

        private external fun getOpusDecoderSampleRate(): Int
        private external fun getOpusDecoderAudioChannels(): Int
    }

    fun decodeData(audio: ByteArray, audioFormat: AudioFormat, startTime: Date, endTime: Date): RecordedAudio {
        val decodedPcmResult = decodeOpus(opusHandle, audio)
        // The boxed Array<Short> from native code is copied into a primitive ShortArray for
        // RecordedAudio.
        return when (decodedPcmResult) {
            is Result.Success -> RecordedAudio(decodedPcmResult.result.toShortArray(), audioFormat, startTime, endTime)
            is Result.Error -> throw NativeException(decodedPcmResult.errorMessage)
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
