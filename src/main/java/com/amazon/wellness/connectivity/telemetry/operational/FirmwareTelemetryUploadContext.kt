package com.amazon.wellness.connectivity.telemetry.operational

import com.amazon.wellness.connectivity.telemetry.TelemetryType
import com.amazon.wellness.connectivity.telemetry.TelemetryUploadContext

/**
 * Context for operational FirmwareTelemetry.
 *
 * @param traceId Identifier grouping the associated operations.
 * @param dataType The telemetry data type of the upload.
 */
data class FirmwareTelemetryUploadContext(
  val traceId: String,
  val dataType: TelemetryType
) : TelemetryUploadContext
