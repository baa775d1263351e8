package com.amazon.wellness.connectivity.datacollection

/**
 * Internal tracking for a currently uploading [CollectedAccessoryData].
 *
 * @param traceId The trace ID of the collected data.
 * @param collectionStartMillis When the data was collected, in milliseconds.
 * @param uploadStartMillis When the upload of the data batch started, in milliseconds.
 * @param previousStageCompletionMillis Internal tracking of when the previous stage of upload completed.
 * @param uploadOutcomes Outcomes of uploading this data.
 */
internal data class InProgressCollection(
    val traceId: String,
    val collectionStartMillis: Long,
    val uploadStartMillis: Long,
    val previousStageCompletionMillis: Long,
    val uploadOutcomes: List<UploadOutcome>,
)
