/*
 * Pairs an optional trace id with a telemetry type to describe a collected-data upload.
 */
package com.amazon.wellness.connectivity.telemetry.datacollection

import com.amazon.wellness.connectivity.telemetry.TelemetryType
import com.amazon.wellness.connectivity.telemetry.TelemetryUploadContext

data class CollectedDataUploadContext (
    val traceId: String?,
    val dataType : TelemetryType
) : TelemetryUploadContext
