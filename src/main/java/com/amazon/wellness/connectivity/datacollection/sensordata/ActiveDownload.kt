package com.amazon.wellness.connectivity.datacollection.sensordata

/**
 * Metadata about an in-flight sensor data download
 *
 * @property traceId TraceId of the in-flight download request
 * @property startTimeMillis Wall clock time when the download request was received
 */
internal data class ActiveDownload(
    val traceId: String,
    val startTimeMillis: Long
)
