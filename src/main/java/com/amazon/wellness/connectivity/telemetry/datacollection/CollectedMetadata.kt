package com.amazon.wellness.connectivity.telemetry.datacollection

import com.amazon.wellness.connectivity.telemetry.TelemetryMetadata

/**
 * A concrete type used for CollectedData.
 */
data class CollectedMetadata(
    val traceId: String,
    val ordinal: Int,
    val collectionStartMillis: Long,
    override val accessoryName: String,
    override val accessoryDeviceType: String?,
    override val accessorySerialNumber: String,
    override val accessoryFirmwareVersion: String
): TelemetryMetadata
