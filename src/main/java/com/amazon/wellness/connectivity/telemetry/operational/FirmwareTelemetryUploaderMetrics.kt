package com.amazon.wellness.connectivity.telemetry.operational

/**
 * Collection of metrics and their associated names.
 */
public object FirmwareTelemetryUploaderMetrics {
    /**
     * The name of the service that uploads firmware telemetry.
     */
    public const val SERVICE_NAME: String = "FirmwareTelemetryUploader"

    /**
     * The delimiter used in combining metric elements into a metric name.
     */
    private const val DELIMITER: String = "."

    /**
     * The name of the TraceId metric.
     */
    public const val TRACE_ID: String = "TraceId"

    /**
     * The name of the RequestId metric.
     */
    public const val REQUEST_ID: String = "RequestId"

    /**
     * The name of the response code metric.
     */
    public const val STATUS_CODE: String = "HttpStatusCode"

    /**
     * The name of the error reason metric.
     */
    public const val ERROR_REASON: String = "ErrorReason"

    /**
     * The name of the context type metric.
     */
    public const val CONTEXT_TYPE: String = "ContextDataType"

    /**
     * Valid values for the Method portion the event metric keys.
     */
    public enum class Method(public val value: String) {
        /**
         * Name of the API call which uploads the collected firmware telemetry.
         */
        UPLOAD_METRICS("UploadMetrics"),
    }

    /**
     * Valid values for the Operation portion the event metric keys.
     */
    public enum class Operation(public val value: String) {
        /**
         * Name of the service put operation.
         */
        SERVICE_PUT("Service.Put"),
    }

    /**
     * Counter metrics.
     */
    public enum class Counter(public val value: String) {
        /**
         * The number of times telemetry could not be uploaded because there was no network connection.
         */
        NO_INTERNET("NoNetworkConnection"),

        /**
         * The number of times uploading firmware telemetry failed with an error.
         */
        ERROR("Error"),

        /**
         * The number of times an unknown error occurred.
         */
        UNKNOWN_EXCEPTION("Unknown"),

        /**
         * The number of times we successfully uploaded firmware telemetry.
         */
        SUCCESS("SuccessRate"),
    }

    /**
     * Counter metrics for the outcome of an upload.
     */
    public enum class UploadOutcomeCounter(public val value: String) {
        /**
         * Recorded when an upload attempt succeeds. These names differ from Counter, where success
         * is "SuccessRate".
         */
        SUCCESS("Success"),

        /**
         * Recorded when an upload attempt fails. This shares the value "Error" with Counter.ERROR,
         * so both build the same name segment.
         */
        ERROR("Error"),

        /**
         * Recorded when an upload is put off instead of attempted.
         */
        DEFERRED("Deferred")
    }

    /**
     * Latency metric.
     */
    public enum class Latency(public val value: String) {
        /**
         * Latency of a successful upload of telemetry.
         */
        SUCCESS("Time.Success"),

        /**
         * Latency of a failed upload of telemetry.
         */
        ERROR("Time.Error"),
    }

    /**
     * Build a metric name.
     *
     * @param components The components of the metric name. Use the metric names provided in this class.
     * @return The combined metric name.
     */
    public fun build(vararg components: String): String {
        // Joins with "." in the given order, e.g. build("UploadMetrics", "Service.Put",
        // "Time.Success") gives "UploadMetrics.Service.Put.Time.Success". No components give an
        // empty string.
        return components.joinToString(DELIMITER)
    }
}
