package com.amazon.wellness.connectivity.telemetry.datacollection

import com.amazon.wellness.connectivity.telemetry.TelemetryException

/**
 * The outcome from an attempt to upload collected data from the accessory
 */
internal sealed class UploadOutcome(open val ordinal: Int,
                           open val timestampMillis: Long,
                           val counterMetric: CollectedDataUploaderMetrics.UploadOutcomeCounter) {

    /**
     * Uploading data from the accessory to the cloud was successful
     */
    data class Success(
        override val ordinal: Int,
        override val timestampMillis: Long
    ) : UploadOutcome(ordinal, timestampMillis, CollectedDataUploaderMetrics.UploadOutcomeCounter.SUCCESS)

    /**
     * Uploading data from the accessory to the cloud was not successful
     */
    data class Error(
        val error: TelemetryException,
        override val ordinal: Int,
        override val timestampMillis: Long
    ) : UploadOutcome(ordinal, timestampMillis, CollectedDataUploaderMetrics.UploadOutcomeCounter.ERROR)

    /**
     * Uploading was deferred for a subsequent sync operation
     */
    data class Deferred(
        val reason: String?,
        override val ordinal: Int,
        override val timestampMillis: Long
    ) : UploadOutcome(ordinal, timestampMillis, CollectedDataUploaderMetrics.UploadOutcomeCounter.DEFERRED)
}
