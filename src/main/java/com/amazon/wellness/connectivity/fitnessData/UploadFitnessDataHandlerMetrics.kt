package com.amazon.wellness.connectivity.fitnessData

/**
 * The metrics used by the UploadFitnessDataHandler.
 */
object UploadFitnessDataHandlerMetrics {
    /**
     * The name of the service.
     */
    const val SERVICE_NAME = "FitnessDataUploader"


    /**
     * The names of the methods used in Uploader Metrics/Logging.
     */
    object MethodName {
        private const val PREFIX = "UploadFitnessDataHandler"
        /**
         * Resolves to "UploadFitnessDataHandler.uploadFitnessData"; the prefix keeps this
         * handler's entries apart from the retry handler's.
         */
        const val UPLOAD_FITNESS_DATA = "$PREFIX.uploadFitnessData"
    }

    /**
     * The names of the metric values used in the Uploader Metrics/Logging.
     */
    object MetricName {
        /**
         * Success and failure latencies are split by suffix so each outcome can be tracked on its
         * own, alongside the combined total.
         */
        const val SUCCESSFUL_BATCH_UPLOAD_LATENCY = "BatchUploadLatencyMillis.Success"
        const val FAILURE_BATCH_UPLOAD_LATENCY = "BatchUploadLatencyMillis.Failure"
        const val BATCH_UPLOAD_LATENCY = "BatchUploadLatencyMillis"
    }
}
