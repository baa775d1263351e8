package com.amazon.sentiment

/**
 * Results for the operation that can be used to toggle audio recording
 */
sealed class AudioRecordingToggleResult {
    /**
     * Toggling audio recording started successfully.
     */
    object Started : AudioRecordingToggleResult()
    /**
     * Toggling audio recording was stopped successfully
     */
    object Stopped : AudioRecordingToggleResult()
    /**
     * Toggling audio recording failed
     */
    data class Failed(
        /** @property audioRecordingToggleErrorCode describes the failure case see [AudioRecordingToggleErrorCode] */
        val audioRecordingToggleErrorCode: AudioRecordingToggleErrorCode?
    ) : AudioRecordingToggleResult()
}
