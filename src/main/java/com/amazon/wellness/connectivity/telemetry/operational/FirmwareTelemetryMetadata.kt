/*
 * Carries the trace id and the optional accessory identity fields that go with each firmware
 * metric.
 */
package com.amazon.wellness.connectivity.telemetry.operational

import com.amazon.wellness.connectivity.telemetry.TelemetryMetadata

/**
 * Only traceId is required, and every accessory field may be null.
 */
data class FirmwareTelemetryMetadata(
    val traceId: String,
    override val accessoryName: String?,
    override val accessoryDeviceType: String?,
    override val accessorySerialNumber: String?,
    override val accessoryFirmwareVersion: String?,
) : TelemetryMetadata
