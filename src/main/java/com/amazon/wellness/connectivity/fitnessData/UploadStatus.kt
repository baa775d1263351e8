package com.amazon.wellness.connectivity.fitnessData

/**
 * The different possible statuses of an upload.
 *
 * @param isConsideredComplete Whether the upload is considered complete.
 * @param completionTimestamp the timestamp, in milliseconds, when the event was completed.
 */
sealed class UploadStatus(
    internal val isConsideredComplete: Boolean,
    internal val completionTimestamp: Long = System.currentTimeMillis()
) {
    /**
     * A status indicating that the uploader successfully uploaded the data.
     */
    class Success : UploadStatus(true)

    /**
     * A status indicating that the uploader only successfully uploaded part of the data.
     */
    class PartialSuccess : UploadStatus(true)

    /**
     * A status indicating that the uploader failed but should try again in the future.
     */
    class Retry : UploadStatus(false)

    /**
     * A status indicating that the uploader failed and should not try again in the future.
     *
     * @param error the error encountered when uploading.
     */
    class Error(val error: Throwable) : UploadStatus(false)

    /**
     * A status indicating that upload is deferred until later.
     */
    class Deferred : UploadStatus(false)
}
