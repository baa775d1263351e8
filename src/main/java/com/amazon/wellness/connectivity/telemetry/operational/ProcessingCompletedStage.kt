package com.amazon.wellness.connectivity.telemetry.operational

/**
 * Represents the stage required to perform any actions immediately after processing all batches.
 */
internal class ProcessingCompletedStage(
    private val handler: FirmwareTelemetryUploadHandler
) : suspend () -> Unit {
    /**
     * Runs once after all batches are processed, delegating entirely to the handler.
     */
    override suspend fun invoke() = handler.onProcessingCompleted()
}
