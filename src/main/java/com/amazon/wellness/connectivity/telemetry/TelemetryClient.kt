package com.amazon.wellness.connectivity.telemetry

/**
 * A Telemetry client that offers a method to PUT telemetry data to support operations
 */
interface TelemetryClient<Context : TelemetryUploadContext, Data : TelemetryData> {

    /**
     * Invoked to upload telemetry data to support operations.
     */
    @Throws(TelemetryException.ClientException::class, TelemetryException.ServiceException::class)
    suspend fun putTelemetryData(request: Request.PutRequest<Context, Data>) : PutResult
}
