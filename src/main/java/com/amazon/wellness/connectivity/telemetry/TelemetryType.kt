package com.amazon.wellness.connectivity.telemetry

/**
 * The type of telemetry data that is being uploaded
 */
enum class TelemetryType(val serializedValue: String) {

    /**
     * Sensor Data of any kind
     */
    SENSOR_DATA("SensorData"),

    /**
     * Firmware/CanaryBlob metrics
     */
    FIRMWARE_METRICS("FirmwareMetrics"),
}
