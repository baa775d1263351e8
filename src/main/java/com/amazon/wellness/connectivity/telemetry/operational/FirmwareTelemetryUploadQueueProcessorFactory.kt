package com.amazon.wellness.connectivity.telemetry.operational

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.queue.AsynchronousQueueProcessor
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer

/**
 * Constructs the queue processor that will be used to process the queued firmware telemetry.
 *
 * @property handler The handler that will process the queue items received.
 * @property container The container of all the users we're processing data for.
 * @property logger The logger to use for this queue.
 */
internal class FirmwareTelemetryUploadQueueProcessorFactory(
    private val handler: FirmwareTelemetryUploadHandler,
    private val container: UserBoundQueueContainer<FirmwareMetric>,
    private val logger: Logger
) : () -> AsynchronousQueueProcessor<FirmwareMetric, FirmwareTelemetryUploadContext> {
    /**
     * Builds a new processor on every call, so each caller gets its own instance over the same
     * shared container and handler.
     */
    override fun invoke(): AsynchronousQueueProcessor<FirmwareMetric, FirmwareTelemetryUploadContext> {
        // Stage order is positional: the two no-op lambdas fill the first and third stage slots,
        // so only batch processing and completion do any work.
        return AsynchronousQueueProcessor(
            container,
            logger,
            "FirmwareTelemetry",
            "FirmwareTelemetryUploader",
            noOpSuspendStageOne,
            ProcessBatchStage(handler),
            noOpSuspendStageTwo,
            ProcessingCompletedStage(handler)
        )
    }
}
