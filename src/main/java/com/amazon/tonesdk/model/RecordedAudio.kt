package com.amazon.tonesdk.model

import com.amazon.tonesdk.jni.AudioCapsule

import java.util.Date

/**
 * Contains audio data along with start and stop timing of the recording.
 *
 * @param audioBuffer Audio data in 16 bit signed integer format.
 * @param audioFormat [AudioFormat] used to create the buffer.
 * @param recordStartTime timestamp of the recordings start time.
 * @param recordEndTime timestamp of the recording end time.
 */
class RecordedAudio(private val audioBuffer: ShortArray, val audioFormat: AudioFormat, private val recordStartTime: Date, private val recordEndTime: Date) {

    /**
     * Only the buffer and times are passed; audioFormat is not part of the capsule created here.
     */
    fun toAudioCapsule() = AudioCapsule.createForRawAudio(recordStartTime, recordEndTime, audioBuffer)
}
