package com.amazon.sentiment

/**
 * Error codes for the failure result of [AudioRecordingToggleResult]
 */
enum class AudioRecordingToggleErrorCode {
    /**
     * Indicates that speaker embedding generation is in progress and we cannot start live mode
     */
    SPEAKER_EMBEDDING_GENERATION_IN_PROGRESS,
    /**
     * Indicates that live mode did not release the resources from the last session properly and we cannot restart it again.
     */
    UNRELEASED_LIVE_MODE_RESOURCES
}
