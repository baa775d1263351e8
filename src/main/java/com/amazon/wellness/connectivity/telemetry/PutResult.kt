package com.amazon.wellness.connectivity.telemetry

/** The result of a telemetry upload attempt by a [TelemetryClient]. */
data class PutResult internal constructor(
    val httpStatusCode: Int,
    val message: String?,
    val requestId: String?
)
