/*
 * Keeps the fixed attribute key strings for accessory analytics maps in one place, shared by
 * AccessoryAnalyticsAttributes.
 */
package com.amazon.wellness.connectivity.metrics

object AccessoryAnalyticsAttributeNames {
    const val TIMESTAMP = "Timestamp"
    const val DEVICE_TYPE_ID = "device_type_id"
    const val DEVICE_SERIAL_NUMBER = "deviceDSN"
    const val FIRMWARE_VERSION = "FirmwareVersion"
    const val APP_VERSION = "AppVersion"
    const val METRIC_DIMENSION_PREFIX = "metricValue"
}
