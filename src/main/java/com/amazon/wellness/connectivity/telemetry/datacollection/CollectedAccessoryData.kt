/*
 * Holds one collected blob as a Base64 string, with its telemetry type, metadata and an optional
 * checksum string.
 */
package com.amazon.wellness.connectivity.telemetry.datacollection

import com.amazon.wellness.connectivity.telemetry.TelemetryData
import com.amazon.wellness.connectivity.telemetry.TelemetryType

data class CollectedAccessoryData(
    override val type: TelemetryType,
    override val metadata: CollectedMetadata,
    val rawBase64Data: String,
    val sha256Checksum: String? = null
) : TelemetryData
