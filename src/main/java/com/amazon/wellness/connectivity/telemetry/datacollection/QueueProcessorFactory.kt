/*
 * Builds a queue processor each time it is invoked, which drains the user-bound queue of collected
 * accessory data and hands each batch, with its upload context, to the upload handler. The handler
 * also hears when processing completes, while start and pause events do nothing. Every processor
 * from one factory shares the same queue container, handler and logger.
 */
package com.amazon.wellness.connectivity.telemetry.datacollection

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.queue.AsynchronousQueueProcessor
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer

/**
 * Factory that creates an AsynchronousQueueProcessor, of type CollectedAccessoryData,
 * configured for uploading collected telemetry data.
 */
internal class QueueProcessorFactory(
    private val handler: CollectedDataUploadHandler,
    private val collectedDataQueueContainer: UserBoundQueueContainer<CollectedAccessoryData>,
    private val logger: Logger
): () -> AsynchronousQueueProcessor<CollectedAccessoryData, CollectedDataUploadContext> {
    /**
     * Each call creates a new processor instead of returning a cached one.
     */
    override fun invoke(): AsynchronousQueueProcessor<CollectedAccessoryData, CollectedDataUploadContext> {
        return AsynchronousQueueProcessor<CollectedAccessoryData, CollectedDataUploadContext>(
            queueToProcess = collectedDataQueueContainer,
            logger = logger,

            // Queue name references.
            logTag = "DataCollection",
            processorName = CollectedDataUploaderMetrics.SERVICE_NAME,

            // Queue configuration.
            onProcessingStarted = { },
            onProcessNextBatch = { context, items -> handler.onProcessNextBatch(context, items) },
            onProcessingPaused = { },
            onProcessingCompleted = { handler.onProcessingCompleted() }
        )
    }
}
