package com.amazon.wellness.connectivity.datacollection

/**
 * Internal events for stats tracking of upload attempts
 *
 * @property ordinal Ordinal for this batch of data.
 * @property timestampMillis Time of the outcome in milliseconds.
 */
internal sealed class UploadOutcome(
    open val ordinal: Int,
    open val timestampMillis: Long,
    val counterMetric: CollectedDataUploaderMetrics.UploadOutcomeCounter,
) {
    /**
     * Each subclass overrides ordinal and timestampMillis as constructor properties and passes
     * them to the base, so data-class equals and copy cover them. Each one fixes its own
     * counterMetric, so the outcome kind alone picks which upload counter is counted.
     */
    data class Success(
        override val ordinal: Int,
        override val timestampMillis: Long,
    ) : UploadOutcome(
            ordinal = ordinal,
            timestampMillis = timestampMillis,
            counterMetric =
                CollectedDataUploaderMetrics.UploadOutcomeCounter.SUCCESS,
        )

    /**
     * Error during upload attempt
     */
    data class Error(
        val error: DataCollectionException,
        override val ordinal: Int,
        override val timestampMillis: Long,
    ) : UploadOutcome(
            ordinal = ordinal,
            timestampMillis = timestampMillis,
            counterMetric =
                CollectedDataUploaderMetrics.UploadOutcomeCounter.ERROR,
        )

    /**
     * Upload was blocked for [reason]
     */
    data class Deferred(
        val reason: String,
        override val ordinal: Int,
        override val timestampMillis: Long,
    ) : UploadOutcome(
            ordinal = ordinal,
            timestampMillis = timestampMillis,
            counterMetric =
                CollectedDataUploaderMetrics.UploadOutcomeCounter.DEFERRED,
        )
}
