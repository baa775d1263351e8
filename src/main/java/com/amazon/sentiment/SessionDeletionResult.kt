package com.amazon.sentiment

/**
 * Indicates whether a session was deleted or not. In cases where the session is unable to be
 * deleted, a reason is provided.
 */
sealed class SessionDeletionResult {
    /**
     * Also returned when nothing was removed, such as for missing sessions.
     */
    object Deleted : SessionDeletionResult()
    object Uploading : SessionDeletionResult()
    /**
     * Carries the upload id, which may be empty.
     */
    data class Uploaded(val mlisUploadId: String) : SessionDeletionResult()
}
