package com.amazon.wellness.connectivity.fitnessData

import android.os.SystemClock
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.fitnessData.DownloaderQueueOutput.EncodedIngestionData
import com.amazon.wellness.connectivity.fitnessData.IngestionDataDecoderProcessorMetrics.MethodName
import com.amazon.wellness.connectivity.fitnessData.IngestionDataDecoderProcessorMetrics.MetricName
import com.amazon.wellness.connectivity.fitnessData.IngestionDataDecoderProcessorMetrics.MetricValue
import com.amazon.wellness.connectivity.fitnessData.IngestionDataDecoderProcessorMetrics.SERVICE_NAME
import com.amazon.wellness.connectivity.queue.AsynchronousQueueProcessor
import com.amazon.wellness.connectivity.queue.ProcessorState
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.utility.exhaustive
import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.UUID

private const val LOG_PREFIX = "IngestionDataDecoderProcessor"
private const val LOG_TAG = "ConnectivityFitnessData"

/**
 * Implementation for the IngestionDataDecoder.
 *
 * Emits a `IngestionDataDecoder.decodeFitnessData` API metric
 * for each decode batch processed from the provided queue.
 *
 * @param pendingDecodeQueueContainer The queue container to store pending-decode data in and process from.
 * @param inspector The [FitnessDataInspector] to decode and inspect retrieved fitness data with.
 * @param coreMetrics The metrics client to emit metrics through.
 * @param logger The logger used for debugging.
 * @param timeSupplier The time supplier used for calculating decode latency.
 */
class IngestionDataDecoderProcessor(
    pendingDecodeQueueContainer: UserBoundQueueContainer<EncodedIngestionData>,
    private val inspector: FitnessDataInspector,
    coreMetrics: Metrics,
    logger: Logger,
    private val timeSupplier: () -> Long = { SystemClock.elapsedRealtime() },
) : IngestionDataDecoder {
    private val logger = ScopedLogger(logger, LOG_TAG, LOG_PREFIX)
    private val metrics = ServiceMetrics(coreMetrics, SERVICE_NAME)

    /**
     * Temporary in-memory storage which we will push decoded data into, to allow downstream processors to read from.
     */
    val temporaryDecodedDataStore: MutableList<DecodedFitnessData> = mutableListOf()

    // The callbacks are method references to this instance, so every batch decoded by the queue
    // processor lands in temporaryDecodedDataStore.
    private val decodeQueueProcessor =
        AsynchronousQueueProcessor(
            pendingDecodeQueueContainer,
            logger,
            LOG_TAG,
            SERVICE_NAME,
            onProcessingStarted = ::onProcessingStarted,
            onProcessNextBatch = ::onProcessNextBatch,
            onProcessingPaused = ::onProcessingPaused,
            onProcessingCompleted = ::onProcessingCompleted,
        )

    /** Starts processing encoded fitness data in the queue container from the specified started processor context. */
    override suspend fun startProcessing(context: IngestionDataDecoderContext) {
        // Delegates to the queue processor, which drives onProcessingStarted, onProcessNextBatch
        // and the other callbacks.
        decodeQueueProcessor.startProcessing(context)
    }

    /** Pauses processing encoded fitness data in the queue container at the earliest available interruption point. */
    override suspend fun pauseProcessing() {
        decodeQueueProcessor.pauseProcessing()
    }

    /** Gets the current state of the processor, including processing status and context. */
    override suspend fun getState(): ProcessorState<IngestionDataDecoderContext> =
        decodeQueueProcessor.getState()

    /**
     * Logs that batch decode started.
     */
    private fun onProcessingStarted() {
        logger.info("Started decoding")
    }

    /**
     * Manages decoding a queued list of encoded fitness data, and returns the result.
     *
     * @param context The context set by the decoder to process the queue.
     * @param input The input to process, containing the batch of queued data.
     * @return The result of processing the input data batch.
     */
    private fun onProcessNextBatch(
        context: IngestionDataDecoderContext,
        input: ProcessorInput<EncodedIngestionData>,
    ): ProcessorResult {
        // Record IngestionDataDecoder.decodeFitnessData API metrics
        val event: MetricEvent = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.DECODE_FITNESS_DATA)
        try {
            val startTimeMillis = timeSupplier()

            logger.info("Processing batch starting at $startTimeMillis.")

            // Collected locally first so the shared store is not touched until decoding finishes.
            val decodedFitnessDataToStore = mutableListOf<DecodedFitnessData>()
            val failedMessageIds = mutableSetOf<String>()
            var mostRecentFailure: FitnessDataDecoderError? = null
            input.batch.forEach { message ->
                val encodedIngestionData = message.content
                // One message can decode into several results, and successes and failures may mix
                // within it.
                for (decodedResult in inspector.decodeAndInspect(encodedIngestionData)) {
                    when (decodedResult) {
                        is DecodedIngestionDataResult.Success -> {
                            decodedFitnessDataToStore.add(decodedResult.decodedData)
                        }
                        is DecodedIngestionDataResult.Failure -> {
                            logger.error("Encountered error during inspecting and decoding fitness data for local compute: ${decodedResult.error}")
                            mostRecentFailure = decodedResult.error
                            // A set, so a message whose decode yields several failures is reported
                            // once.
                            failedMessageIds.add(message.id)
                        }
                    }.exhaustive
                }
            }
            // Add decoded data to store to make it available for downstream processing.
            temporaryDecodedDataStore.addAll(decodedFitnessDataToStore)

            // Covers decoding and storing the whole batch, not per message. It assumes
            // timeSupplier is monotonic, as elapsedRealtime is. A wall clock could yield negative
            // values.
            val elapsedTimeMillis = timeSupplier() - startTimeMillis

            // One value per batch, not a count: 1.0 if any message failed, else 0.0.
            event.addCounter(
                MetricName.DECODE_ERROR,
                if (failedMessageIds.isEmpty()) MetricValue.NO_ERROR else MetricValue.ERROR,
            )
            event.addTimer(MetricName.DECODE_LATENCY, elapsedTimeMillis.toDouble())

            return if (failedMessageIds.isEmpty()) {
                ProcessorResult.Success
            } else {
                // Non-null here because every id in failedMessageIds was added alongside an
                // assignment to mostRecentFailure. The result carries only the last error seen,
                // while the set holds every message that had at least one failure.
                ProcessorResult.Failure(mostRecentFailure!!, failedMessageIds)
            }.also {
                logger.info("Finished processing the queued batch with result: $it.")
            }
        } finally {
            // Recorded in finally so the event is emitted even when decoding throws. In that case
            // the counter and timer may be missing from the event.
            metrics.metrics.recordMetric(event, null)
        }
    }

    /**
     * Logs that batch decode paused.
     */
    private fun onProcessingPaused() {
        logger.info("Paused decoding")
    }

    /**
     * Logs that batch decode finished.
     */
    private suspend fun onProcessingCompleted() {
        logger.info("Finished decoding")
    }
}
