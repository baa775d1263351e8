package com.amazon.wellness.connectivity.telemetry.datacollection.sensordata

/**
 * Sensor Data Downloader metrics hierarchy and constants.
 *
 * Metric dot names are built from these components via [build].
 */
object SensorDataDownloaderMetrics {
    // ===== Service Name =====
    const val SERVICE_NAME = "SensorDataDownloader"

    // ===== Metadata Keys =====
    const val TRACE_ID = "TraceId"
    /**
     * Key for attaching failure text as metadata alongside TRACE_ID.
     */
    const val ERROR_DETAILS = "ErrorDetails"

    // ===== Metric Name Path Components =====
    enum class Method(val value: String) {
        OVERALL("DownloadAllData"),
        DOWNLOAD_SINGLE("DownloadSingleData"),
        STORE_SINGLE("StoreSingleData"),
    }

    enum class Operation(val value: String) {
        GET_SESSION("GetSession"),
        GET_DEVICE_INFO("GetDeviceInformation"),
        GET_FIRMWARE_INFO("GetFirmwareInformation"),
        DOWNLOAD_AND_STORE("DownloadAndStore"),
    }

    enum class Counter(val value: String) {
        SUCCESS("Success"),
        SUCCESS_RATE("SuccessRate"),
        ERROR("Error"),
        UNAVAILABLE("Unavailable"),
        BYTES_TRANSFERRED("BytesTransferred"),
        BLOCKS_TRANSFERRED("BlocksTransferred"),
        THROUGHPUT("ThroughputBytesPerSecond"),
    }

    /**
     * Latency values already contain the delimiter, so build(Method.OVERALL.value,
     * Latency.SUCCESS.value) yields "DownloadAllData.Time.Success", one segment deeper than other
     * counters.
     */
    enum class Latency(val value: String) {
        OVERALL("Time"),
        SUCCESS("Time.Success"),
        ERROR("Time.Error"),
    }

    private const val DELIMITER = "."

    /**
     * Generates dot-joined metric name fragments.
     *
     * @param components fragments to join
     * @return metric name fragment
     */
    fun build(vararg components: String): String {
        // Components are joined verbatim with no escaping or empty filtering, so build("A", "",
        // "B") gives "A..B" and build() gives "".
        return components.joinToString(DELIMITER) { it }
    }
}
