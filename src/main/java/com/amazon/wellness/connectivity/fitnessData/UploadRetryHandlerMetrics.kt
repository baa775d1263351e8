package com.amazon.wellness.connectivity.fitnessData

/**
 * The metrics used by the UploadRetryHandler
 */
object UploadRetryHandlerMetrics {

    /**
     * The names of the methods used in Metrics/Logging.
     */
    object MethodName {
        private const val PREFIX = "UploadFitnessDataRetryHandler"
        /**
         * Resolves to "UploadFitnessDataRetryHandler.uploadFitnessData", so retry uploads are told
         * apart from first attempts.
         */
        const val UPLOAD_FITNESS_DATA = "$PREFIX.uploadFitnessData"
    }

    /**
     * The names of the metric values used in the Metrics/Logging.
     */
    object MetricName {
        const val SUCCESSFUL_BATCH_UPLOAD_LATENCY = "BatchUploadLatencyMillis.Success"
        const val FAILURE_BATCH_UPLOAD_LATENCY = "BatchUploadLatencyMillis.Failure"
        const val BATCH_UPLOAD_LATENCY = "BatchUploadLatencyMillis"
        /**
         * Age of a retried upload at the moment it finally succeeds, in milliseconds.
         */
        const val SUCCESSFUL_RETRY_AGE = "SuccessfulRetryAgeMillis"
        const val EXPIRED_RETRY = "ExpiredRetry"
    }
}
