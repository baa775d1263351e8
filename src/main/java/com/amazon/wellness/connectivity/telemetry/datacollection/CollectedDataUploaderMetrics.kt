/*
 * Holds the string names used when recording metrics for uploading collected data: a service name,
 * enum values naming methods, operations, counters, upload outcomes and latencies, and the
 * metadata keys.
 */
package com.amazon.wellness.connectivity.telemetry.datacollection

object CollectedDataUploaderMetrics {
    const val SERVICE_NAME = "CollectedDataUploader"
    private const val DELIMITER = "."
    /**
     * Joins the given parts with a dot in argument order, so build(SERVICE_NAME,
     * Method.UPLOAD_SINGLE_BLOCK.value) gives "CollectedDataUploader.UploadSingleBlock".
     */
    fun build(vararg components: String): String = components.joinToString(DELIMITER)

    enum class Method(val value: String) {
        UPLOAD_SINGLE_BLOCK("UploadSingleBlock")
    }

    enum class Operation(val value: String) {
        SERVICE_PUT("Service.Put")
    }

    enum class Counter(val value: String) {
        NO_INTERNET("NoNetworkConnection"),
        ERROR("Error"),
        UNKNOWN_EXCEPTION("Unknown"),
        CHECKSUM_MISMATCH("ChecksumMismatch"),
        CHECKSUM_UNAVAILABLE("ChecksumUnavailable"),
        SUCCESS("SuccessRate")
    }

    /**
     * Counters for the outcome of an upload.
     */
    enum class UploadOutcomeCounter(val value: String) {
        SUCCESS("Success"),
        ERROR("Error"),
        DEFERRED("Deferred")
    }

    enum class Latency(val value: String) {
        /**
         * Dotted values like this add extra segments when passed to build.
         */
        SUCCESS("Time.Success"),
        ERROR("Time.Error")
    }

    // Metadata keys.
    const val TRACE_ID = "TraceId"
    const val CONTEXT_TYPE = "ContextDataType"
    const val CONTEXT_ID = "ContextTraceId"
    const val REQUEST_ID = "RequestId"
    const val STATUS_CODE = "HttpStatusCode"
    const val ERROR_REASON = "ErrorReason"
}
