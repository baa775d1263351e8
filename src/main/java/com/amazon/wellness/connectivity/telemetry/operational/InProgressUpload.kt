package com.amazon.wellness.connectivity.telemetry.operational

/**
 * State of an upload that is currently in progress.
 */
internal data class InProgressUpload(
    public val traceId: String,
    public val uploadStartMillis: Long,
    public val previousStageCompletionMillis: Long,
    public val uploadOutcomes: List<UploadOutcome>
)
