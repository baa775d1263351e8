package com.amazon.wellness.connectivity.telemetry.datacollection

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.queue.AsynchronousQueueProcessor
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer

/**
 * Factory that creates an AsynchronousQueueProcessor, of type CollectedAccessoryData,
 * configured for uploading collected telemetry data.
 */
private class QueueProcessorFactory(
    private val handler: CollectedDataUploadHandler,
    private val collectedDataQueueContainer: UserBoundQueueContainer,
    private val logger: Logger
): () -> AsynchronousQueueProcessor<CollectedAccessoryData, CollectedDataUploadContext> {
    /**
     * Each call builds a new processor, so callers holding separate instances do not share
     * processing state, only the queue container.
     */
    override fun invoke(): AsynchronousQueueProcessor<CollectedAccessoryData, CollectedDataUploadContext> {
        return AsynchronousQueueProcessor<CollectedAccessoryData, CollectedDataUploadContext>(
            queueContainer = collectedDataQueueContainer,
            logger = logger,

            // Queue name references.
            loggingTag = "DataCollection",
            processorName = CollectedDataUploaderMetrics.SERVICE_NAME,

            // Queue configuration.
            getNextProcessingContext = { },
            processNextBatch = { context, items -> handler.onProcessNextBatch(context, items) },
            onProcessingStarting = { },
            onProcessingCompleted = { handler.onProcessingCompleted() }
        )
    }
}
