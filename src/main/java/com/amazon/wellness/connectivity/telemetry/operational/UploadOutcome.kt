package com.amazon.wellness.connectivity.telemetry.operational

import com.amazon.wellness.connectivity.telemetry.TelemetryException

/**
 * Outcome of an upload attempt, with the counter metric it is recorded under.
 */
internal sealed class UploadOutcome(
    open val timestampMillis: Long,
    public val counterMetric: FirmwareTelemetryUploaderMetrics.UploadOutcomeCounter
) {
    /**
     * Each subclass fixes its own counter metric, so callers only supply the timestamp and any
     * detail.
     */
    public data class Success(
        override val timestampMillis: Long
    ) : UploadOutcome(timestampMillis, FirmwareTelemetryUploaderMetrics.UploadOutcomeCounter.SUCCESS)

    /**
     * The error that failed the upload.
     */
    public data class Error(
        public val error: TelemetryException,
        override val timestampMillis: Long
    ) : UploadOutcome(timestampMillis, FirmwareTelemetryUploaderMetrics.UploadOutcomeCounter.ERROR)

    /**
     * The reason is free text and may be null.
     */
    public data class Deferred(
        public val reason: String?,
        override val timestampMillis: Long
    ) : UploadOutcome(timestampMillis, FirmwareTelemetryUploaderMetrics.UploadOutcomeCounter.DEFERRED)
}
