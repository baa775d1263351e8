/*
 * Pairs a download's trace id with the wall-clock time it started.
 */
package com.amazon.wellness.connectivity.telemetry.datacollection.sensordata

internal data class ActiveDownload(
    val traceId: String,
    val startTimeMillis: Long
)
