package com.amazon.wellness.connectivity.telemetry

/**
 * A request to make for a [TelemetryUploadContext]
 */
sealed class Request {

    /**
     * Request to upload [data] associated with given [triggerContext]
     */
    data class PutRequest<Context : TelemetryUploadContext, Data : TelemetryData>(
        val triggerContext : Context,
        val platformInfo : PlatformInfo,
        val data : List<Data>
    ) : Request()
}
