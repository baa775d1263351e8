/*
 * Holds the string names for sensor data download metrics: each enum entry carries the text for
 * one name part, and `build` joins parts with a period into one metric name.
 */
package com.amazon.wellness.connectivity.datacollection.sensordata

object SensorDataDownloaderMetrics {
    /**
     * Separator for `build`, e.g. SERVICE_NAME and Method.OVERALL.value give
     * "SensorDataDownloader.DownloadAllData".
     */
    private const val DELIMITER = "."

    const val SERVICE_NAME = "SensorDataDownloader"
    const val TRACE_ID = "TraceId"

    const val ERROR_DETAILS = "ErrorDetails"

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

    enum class Latency(val value: String) {
        /**
         * `SUCCESS` and `ERROR` below already contain the delimiter, so names built with them get
         * an extra dotted segment such as "Time.Success".
         */
        OVERALL("Time"),
        SUCCESS("Time.Success"),
        ERROR("Time.Error"),
    }

    /**
     * Builds the name of a sensor data collection attempt metric from its component parts.
     */
    fun build(vararg components: String): String = components.joinToString(separator = DELIMITER)
}
