/*
 * Drains a per-user retry queue one message at a time through AsynchronousQueueProcessor and
 * re-uploads each record with IngestionUploader, recording latency, expiry and retry-age metrics.
 * Starting a pass clears the remembered first re-enqueued id and pauses the algorithm results
 * handler, and pausing or completing the pass starts that handler again. A pass returns NoOp
 * without uploading when it meets a message it already re-enqueued in this pass, or one processed
 * within RETRY_DELAY. On a Retry status, a record whose sync started within
 * NUMBER_OF_MILLIS_TO_RETRY is forwarded back onto the same queue; an older one is acknowledged
 * and so dropped.
 */
package com.amazon.wellness.connectivity.fitnessData

import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.queue.AsynchronousQueueProcessor
import com.amazon.wellness.connectivity.queue.ProcessorState
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import com.amazon.wellness.datapipeline.QueueMessageContainer
import java.util.concurrent.TimeUnit

/**
 * Uploads messages from the retry queue to the ingestion service. Any data that is too old
 * (older than [NUMBER_OF_MILLIS_TO_RETRY]) to retry will be dropped.
 *
 * Implements [FitnessDataUploader] to upload health data to the ingestion service with retries
 */
class UploadFitnessDataRetryHandler(
    private val ingestionServiceUploadRetryQueueContainer: UserBoundQueueContainer<DownloaderQueueOutput.EncodedIngestionData>,
    private val ingestionServiceUploader: IngestionUploader,
    private val algorithmComputeResultsHandler: AlgorithmComputeResultsHandler,
    private val metrics: com.amazon.wellness.platform.metrics.ServiceMetrics,
    logger: Logger,
    private val timeSupplier: () -> Long = SystemClock::elapsedRealtime,
) : FitnessDataUploader {

    companion object {
        private const val LOG_DOMAIN = "ConnectivityFitnessData"
        private const val PROCESSOR_NAME = "FitnessDataUploader"
        private const val OPERATION_NAME = "UploadFitnessDataRetryHandler.uploadFitnessData"

        /**
         * Seven days, 604,800,000 ms, measured in upload from the record's syncStartTimeMillis,
         * not from its queue creation time.
         */
        internal val NUMBER_OF_MILLIS_TO_RETRY = TimeUnit.DAYS.toMillis(7L)

        // Age of a message before it can be retried again
        internal val RETRY_DELAY = TimeUnit.HOURS.toMillis(2L)
    }

    private val logger: PlainLogger = ScopedLogger(logger, LOG_DOMAIN, PROCESSOR_NAME)

    /**
     * Id of the first message re-enqueued during the current pass, reset to null in
     * onProcessingStarted; meeting this id again in the same pass means the queue has come back
     * round to a record already retried.
     */
    private var firstMessageIdRetried: String? = null

    /**
     * Each callback below is passed by reference, so this processor drives all retry work and this
     * class only reacts to its lifecycle and batches.
     */
    private val retryQueueProcessor =
        AsynchronousQueueProcessor(
            queueToProcess = ingestionServiceUploadRetryQueueContainer,
            logger = logger,
            logTag = LOG_DOMAIN,
            processorName = "FitnessDataRetryUploader",
            onProcessingStarted = ::onProcessingStarted,
            onProcessNextBatch = ::onProcessNextBatch,
            onProcessingPaused = ::onProcessingPaused,
            onProcessingCompleted = ::onProcessingCompleted,
        )

    override suspend fun startProcessing(context: UploaderContext) {
        retryQueueProcessor.startProcessing(context)
    }

    override suspend fun pauseProcessing() {
        retryQueueProcessor.pauseProcessing()
    }

    override suspend fun getState(): ProcessorState<UploaderContext> {
        return retryQueueProcessor.getState()
    }

    @VisibleForTesting
    suspend fun onProcessingStarted() {
        logger.info("Started uploading retries")
        firstMessageIdRetried = null
        // The results handler stays paused for the whole pass and is started again only in
        // onProcessingPaused or onProcessingCompleted.
        algorithmComputeResultsHandler.pauseProcessing()
    }

    @VisibleForTesting
    suspend fun onProcessNextBatch(
        uploadContext: UploaderContext,
        queueData: ProcessorInput<DownloaderQueueOutput.EncodedIngestionData>
    ): ProcessorResult {
        // single() throws unless the batch holds exactly one message, so the processor must hand
        // over batches of one.
        val ingestionData = queueData.batch.single()
        if (firstMessageIdRetried == ingestionData.id) {
            logger.info(
                "Pausing retries since we reached a record we've already retried"
            )
            return ProcessorResult.NoOp
        }
        // RETRY_DELAY is 2 hours, 7,200,000 ms, checked against lastProcessed; a recently handled
        // record gets NoOp with no upload and no metric.
        if (isWithinMillisAgo(ingestionData.metadata.lastProcessed.time, RETRY_DELAY)) {
            logger.info(
                "Pausing retries since we reached a record that was processed within $RETRY_DELAY millis ago"
            )
            return ProcessorResult.NoOp
        }

        val (result, shouldRecordFirstRetryId) = upload(uploadContext, ingestionData)
        // Only the first re-enqueue of a pass is stored, so later re-enqueues never move the stop
        // point forward.
        if (shouldRecordFirstRetryId && firstMessageIdRetried == null) {
            firstMessageIdRetried = ingestionData.id
        }

        return result
    }

    @VisibleForTesting
    suspend fun onProcessingPaused() {
        logger.info("Paused uploading retries")
        // Resumes the results handler that onProcessingStarted paused.
        algorithmComputeResultsHandler.startProcessing(Unit)
    }

    @VisibleForTesting
    suspend fun onProcessingCompleted() {
        logger.info("Completed uploading retries")
        algorithmComputeResultsHandler.startProcessing(Unit)
    }

    @VisibleForTesting
    suspend fun upload(
        uploaderContext: UploaderContext,
        ingestionData: QueueMessageContainer<DownloaderQueueOutput.EncodedIngestionData>
    ): Pair<ProcessorResult, Boolean> {
        // Created outside the try and recorded in the finally block, so the event is emitted even
        // when the upload throws.
        val metricEvent = metrics.metrics.createMetricEvent(metrics.serviceName, OPERATION_NAME)
        try {
            // Timed with timeSupplier, elapsedRealtime by default, which keeps latency free of
            // wall-clock changes.
            val startTime = timeSupplier()
            val uploadStatus =
                ingestionServiceUploader.upload(
                    uploaderContext,
                    listOf(ingestionData.content),
                )

            // The Boolean is true only when the record was forwarded back onto the queue; every
            // other branch pairs false.
            return when (uploadStatus) {
                is UploadStatus.Success, is UploadStatus.PartialSuccess -> {
                    metricEvent.recordLatencyMetric(startTime, isSuccessful = true)
                    metricEvent.recordSuccessfulRetryAgeMetric(
                        ingestionData.metadata.created.time,
                    )
                    ProcessorResult.Success to false
                }
                is UploadStatus.Retry -> {
                    metricEvent.recordLatencyMetric(startTime, isSuccessful = false)

                    // For example, a sync started 3 days ago is forwarded and counted with 0.0,
                    // while one started 8 days ago counts 1.0 and is acknowledged with Success,
                    // which drops it for good.
                    if (isWithinMillisAgo(
                            ingestionData.content.ingestionMetadata.syncStartTimeMillis,
                            NUMBER_OF_MILLIS_TO_RETRY
                        )
                    ) {
                        metricEvent.recordExpiredRetryMetric(retryExpired = false)
                        // With no queue available the result is NoOp, nothing is forwarded and no
                        // first-retry id is stored.
                        val retryQueue = ingestionServiceUploadRetryQueueContainer
                            .getQueue()
                            ?: return ProcessorResult.NoOp to false
                        retryQueue.forward(listOf(ingestionData))
                        // we're re-enqueuing so acknowledge this (move to success category to
                        // be retried)
                        ProcessorResult.Success to true
                    } else {
                        metricEvent.recordExpiredRetryMetric(retryExpired = true)
                        ProcessorResult.Success to false
                    }
                }
                is UploadStatus.Deferred -> {
                    metricEvent.recordLatencyMetric(startTime, isSuccessful = false)
                    // Deferred is neither acknowledged nor forwarded; NoOp leaves the message
                    // where it is.
                    ProcessorResult.NoOp to false
                }
                is UploadStatus.Error -> {
                    metricEvent.recordLatencyMetric(startTime, isSuccessful = false)
                    // The failure names this message's id together with the uploader's error.
                    ProcessorResult.Failure(uploadStatus.error, setOf(ingestionData.id)) to
                        false
                }
            }
        } finally {
            metrics.metrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Adds the elapsed time under the overall timer and under a Success or Failure timer; a start
     * of 1000 and an end of 1250 adds 250.0 to both BatchUploadLatencyMillis and
     * BatchUploadLatencyMillis.Success.
     */
    private fun MetricEvent.recordLatencyMetric(startTime: Long, isSuccessful: Boolean) {
        val endTime = timeSupplier()
        val elapsedMillis = endTime - startTime
        val elapsedMillisDouble = elapsedMillis.toDouble()
        addTimer("BatchUploadLatencyMillis", elapsedMillisDouble)
        addTimer(
            when (isSuccessful) {
                true -> "BatchUploadLatencyMillis.Success"
                false -> "BatchUploadLatencyMillis.Failure"
            },
            elapsedMillisDouble
        )
        logger.info("Retrying upload for a fitness data record took $elapsedMillis milliseconds")
    }

    private fun MetricEvent.recordExpiredRetryMetric(retryExpired: Boolean) {
        // Emitted once per Retry status, as 1.0 for an expired record and 0.0 for one still being
        // retried.
        addCounter("ExpiredRetry", if (retryExpired) 1.0 else 0.0)
    }

    private fun MetricEvent.recordSuccessfulRetryAgeMetric(creationTime: Long) {
        // Age comes from System.currentTimeMillis rather than timeSupplier, taken from the
        // record's creation time up to the upload that succeeded.
        addTimer(
            "SuccessfulRetryAgeMillis",
            (System.currentTimeMillis() - creationTime).toDouble()
        )
    }
}
