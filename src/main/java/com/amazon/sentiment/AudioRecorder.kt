/*
 * Defines a recorder that can be started, stopped and queried, and that delivers captured samples
 * with their sample rate and time span to a listener.
 */
package com.amazon.sentiment

import java.util.Date

/**
 * AudioRecorder Interface
 */
interface AudioRecorder {
    /**
     * Start audio recording.
     */
    fun startRecording()
    /**
     * Stop audio recording.
     */
    fun stopRecording()

    fun isRecording(): Boolean

    fun setAudioListener(
        audioListener: (
            (audioData: ShortArray, sampleRate: Int, startTime: Date, stopTime: Date) -> Unit
        )
    )
}
