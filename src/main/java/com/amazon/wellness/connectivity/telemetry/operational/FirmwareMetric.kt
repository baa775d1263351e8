/*
 * Holds one firmware metric reading as telemetry data, tagged with the firmware metrics type by
 * default and carrying firmware telemetry metadata.
 */
package com.amazon.wellness.connectivity.telemetry.operational

import com.amazon.wellness.connectivity.telemetry.MetricType
import com.amazon.wellness.connectivity.telemetry.TelemetryData
import com.amazon.wellness.connectivity.telemetry.TelemetryType

/**
 * Dimension values may be null, and the value stays a string regardless of metricType.
 */
data class FirmwareMetric(
    override val type: TelemetryType = TelemetryType.FIRMWARE_METRICS,
    override val metadata: FirmwareTelemetryMetadata,
    val metricName: String,
    val metricValue: String,
    val metricType: MetricType,
    val timestamp: Long,
    val metricDimensionAttributes: Map<String, String?>,
) : TelemetryData
