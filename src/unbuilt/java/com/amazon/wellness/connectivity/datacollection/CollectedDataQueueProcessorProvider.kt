package com.amazon.wellness.connectivity.datacollection

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.queue.AsynchronousQueueProcessor
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult

/**
 * Provides the instance of the [AsynchronousQueueProcessor] for collected data
 * @property handler used to handle the upload life-cycle of the collected data
 * @property collectedDataQueueContainer used to expose queue items
 * @property logger used as the logging framework
 */
private class CollectedDataQueueProcessorProvider(
    private val handler: CollectedDataUploadHandler,
    private val collectedDataQueueContainer: UserBoundQueueContainer,
    private val logger: Logger,
) : () -> AsynchronousQueueProcessor<CollectedAccessoryData, CollectedDataUploadContext> {

    /**
     * Each call builds a new processor over the same container and handler, so all instances share
     * one queue.
     */
    override fun invoke(): AsynchronousQueueProcessor<CollectedAccessoryData, CollectedDataUploadContext> {
        // Only batch processing and completion are forwarded to the handler; the start and invoke
        // hooks are deliberately no-ops.
        return AsynchronousQueueProcessor(
            queueContainer = collectedDataQueueContainer,
            logger = logger,
            operationDomain = "DataCollection",
            operationName = CollectedDataUploaderMetrics.SERVICE_NAME,
            onAsyncProcessingStarted = {
                // nothing to do
            },
            onProcessNextBatch = { context, queueItems -> handler.onProcessNextBatch(context, queueItems) },
            onProcessingInvoked = {
                // nothing to do
            },
            onProcessingCompleted = {
                handler.onProcessingCompleted()
            },
        )
    }
}
