package com.amazon.wellness.connectivity.telemetry.datacollection

/**
 * Holds the state of the collected data as it moves through the pipeline.
 */
internal data class InProgressCollection(
    /**
     * The log trace id
     */
    val traceId: String,
    /**
     * The timestamp (ms) when the data sync collection process began
     */
    val collectionStartMillis: Long,
    /**
     * The timestamp (ms) when the upload process began
     */
    val uploadStartMillis: Long,
    /**
     * The timestamp (ms) when the previous stage completed execution
     */
    val previousStageCompletionMillis: Long,
    /**
     * The outcomes of uploading the collected data
     */
    val uploadOutcomes: List<UploadOutcome>,
)
