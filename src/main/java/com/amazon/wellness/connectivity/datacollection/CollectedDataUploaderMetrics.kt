package com.amazon.wellness.connectivity.datacollection

/**
 * Holds constants representing all the metrics related items in one place
 * (i.e., so it is transparent on all metrics, and we ensure consistency across multiple classes)
 */
internal object CollectedDataUploaderMetrics {
    /* Constants related to metrics */
    enum class Operation(val `value`: String) {
        /**
         * Metric names combine these values through build, so renaming a value changes the emitted
         * metric key.
         */
        SERVICE_PUT("Service.Put"),
    }
    enum class Method(val `value`: String) {
        UPLOAD_SINGLE_BLOCK("UploadSingleBlock"),
    }
    enum class Counter(val `value`: String) {
        NO_INTERNET("NoNetworkConnection"),
        ERROR("Error"),
        UNKNOWN_EXCEPTION("Unknown"),
        CHECKSUM_MISMATCH("ChecksumMismatch"),
        CHECKSUM_UNAVAILABLE("ChecksumUnavailable"),
        /**
         * The counter is named as a rate, while UploadOutcomeCounter.SUCCESS counts plain
         * outcomes; the two are distinct keys.
         */
        SUCCESS("SuccessRate"),
    }
    enum class UploadOutcomeCounter(val `value`: String) {
        SUCCESS("Success"),
        ERROR("Error"),
        /**
         * Deferred outcomes are counted apart from errors, so postponed uploads do not inflate the
         * error count.
         */
        DEFERRED("Deferred"),
    }
    enum class Latency(val `value`: String) {
        SUCCESS("Time.Success"),
        ERROR("Time.Error"),
    }
    const val SERVICE_NAME = "CollectedDataUploader"

    /* Constants related to contexts */
    const val TRACE_ID = "TraceId"
    const val REQUEST_ID = "RequestId"

    /* Constants related to errors */
    const val STATUS_CODE = "HttpStatusCode"
    const val ERROR_REASON = "ErrorReason"

    /* Constants related to post context */
    const val CONTEXT_ID = "ContextTraceId"
    const val CONTEXT_TYPE = "ContextDataType"

    private const val DELIMITER = "."
    /**
     * For example, build(SERVICE_NAME, "Service.Put") gives "CollectedDataUploader.Service.Put"; a
     * single component is returned unchanged and no components gives an empty string.
     */
    fun build(vararg components: String) =
        components.joinToString(DELIMITER)
}
