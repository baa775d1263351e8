package com.amazon.wellness.connectivity.fitnessData

/**
 * Names used when recording uploader metrics; method names and metric names are built by string
 * prefixing at compile time.
 */
object IngestionServiceUploaderMetrics {
    object MethodName {
        private const val PREFIX = "IngestionServiceUploader"

        const val UPLOAD_FITNESS_DATA = "$PREFIX.uploadFitnessData"
    }
    object MetricName {
        private const val UPLOADER_ERROR = "UploaderError"

        /**
         * Name of the Ingestion service latency metric in ms.
         */
        const val INGESTION_UPLOAD_LATENCY = "IngestionUploadLatencyMillis"

        /**
         * Resolves to "IngestionUploadLatencyMillis.Success", so success and failure latencies
         * share the base name with a suffix.
         */
        const val SUCCESSFUL_INGESTION_UPLOAD_LATENCY = "$INGESTION_UPLOAD_LATENCY.Success"

        const val FAILURE_INGESTION_UPLOAD_LATENCY = "$INGESTION_UPLOAD_LATENCY.Failure"

        /**
         * Resolves to "UploaderError.IngestionError"; the unknown error metric below appends
         * ".Unknown" to this.
         */
        const val INGESTION_ERROR = "$UPLOADER_ERROR.IngestionError"

        /**
         * Metric to indicate that an unknown error occurred while attempting to upload to the Fitness Ingestion Service
         */
        const val UNKNOWN_INGESTION_EXCEPTION = "$INGESTION_ERROR.Unknown"

        /**
         * Name of the down-channel subscription response success rate metric.
         */
        const val EXPECTED_DOWN_CHANNEL_SUBSCRIPTION_RESPONSE_RATE = "DownChannelSubscriptionResponse.SuccessRate"
    }

    object Metadata {
        /**
         * Name of the Ingestion service trace id metadata
         */
        const val TRACE_ID = "TraceId"

        /**
         * Name of the Ingestion service request id metadata
         */
        const val REQUEST_ID = "RequestId"

        /**
         * Name of the Ingestion service response code status metadata
         */
        const val STATUS_CODE = "HttpStatusCode"

        /**
         * Metadata value recorded in place of a trace id when the upload is a retry.
         */
        const val RETRY_TRACE_ID: String = "Retry"

        /**
         * Name of the error reason metadata.
         */
        const val ERROR_REASON: String = "ErrorReason"
    }

    /**
     * Counter values for error-rate metrics: recording 0.0 on success and 1.0 on error lets the
     * average read as the error rate.
     */
    object MetricValue {
        const val NO_ERROR = 0.0
        const val ERROR = 1.0
    }
}
