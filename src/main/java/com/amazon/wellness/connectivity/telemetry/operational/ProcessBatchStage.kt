/*
 * Wraps the handler so the queue processor built by the factory can call it as its batch stage,
 * passing each context and input batch straight to onProcessNextBatch.
 */
package com.amazon.wellness.connectivity.telemetry.operational

import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult

/**
 * Represents the stage required to process the next batch.
 */
internal class ProcessBatchStage(
    private val handler: FirmwareTelemetryUploadHandler
) : suspend (FirmwareTelemetryUploadContext, ProcessorInput<FirmwareMetric>) -> ProcessorResult {
    /**
     * Whatever the handler returns or throws reaches the caller unchanged.
     */
    override suspend fun invoke(
        context: FirmwareTelemetryUploadContext,
        input: ProcessorInput<FirmwareMetric>
    ): ProcessorResult = handler.onProcessNextBatch(context, input)
}
