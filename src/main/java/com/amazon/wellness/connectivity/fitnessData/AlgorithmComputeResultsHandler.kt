/*
 * Hands each queued map of algorithm compute results to every registered listener. Starting,
 * pausing and state queries are delegated to an AsynchronousQueueProcessor built over the queue,
 * which calls onProcessNextBatch for each batch it takes. Each listener call is wrapped in a
 * metrics decoration named after the listener's class. An exception from one listener is logged
 * and does not stop the remaining listeners or fail the batch.
 */
package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.queue.AsynchronousProcessor
import com.amazon.wellness.connectivity.queue.AsynchronousQueueProcessor
import com.amazon.wellness.connectivity.queue.ProcessorState
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate

/**
 * Log tag used by this handler.
 */
private const val LOG_TAG = "ConnectivityFitnessData"

/**
 * Handler for receiving the algorithm compute results.
 *
 * This handler listens to the given [algorithmComputeResultsQueue] and invokes the [algorithmComputeResultsListeners].
 *
 * @param [algorithmComputeResultsQueue] where the algorithm compute results are queued
 * @param [algorithmComputeResultsListeners] is the list of listeners that will be receiving algorithm compute results
 */
class AlgorithmComputeResultsHandler(
    algorithmComputeResultsQueue: UserBoundQueueContainer<Map<String, AlgorithmComputeResponse>>,
    private val algorithmComputeResultsListeners: List<AlgorithmComputeResultsListener>,
    private val metrics: ServiceMetrics,
    rawLogger: Logger,
) : AsynchronousProcessor<Unit> {

    /**
     * Used by the lifecycle callbacks and listener error reporting, while the queue processor gets
     * the raw logger with the same tag.
     */
    private val logger: PlainLogger = ScopedLogger(rawLogger, LOG_TAG, "FitnessDataUploader")

    private val algorithmComputeResultsProcessor =
        AsynchronousQueueProcessor<Map<String, AlgorithmComputeResponse>, Unit>(
            queueToProcess = algorithmComputeResultsQueue,
            logger = rawLogger,
            logTag = LOG_TAG,
            processorName = "FitnessDataUploader",
            onProcessingStarted = { logger.info("Started handling algorithm compute results") },
            onProcessNextBatch = ::onProcessNextBatch,
            onProcessingPaused = { logger.info("Paused handling algorithm compute results") },
            onProcessingCompleted = { logger.info("Finished handling algorithm compute results") }
        )

    override suspend fun startProcessing(context: Unit) =
        algorithmComputeResultsProcessor.startProcessing(
            context = context
        )

    override suspend fun pauseProcessing() =
        algorithmComputeResultsProcessor.pauseProcessing()

    override suspend fun getState(): ProcessorState<Unit> =
        algorithmComputeResultsProcessor.getState()

    private fun onProcessNextBatch(
        computeResultsContext: Unit,
        queueData: ProcessorInput<Map<String, AlgorithmComputeResponse>>
    ): ProcessorResult {
        // single() throws if the batch is empty or holds more than one item, so this expects
        // batches of exactly one map.
        val container = queueData.batch.single()
        algorithmComputeResultsListeners.forEach {
            // Anonymous listener classes have no simple name, so the fallback keeps the metric and
            // log label non-null.
            val name = it::class.simpleName ?: "UnknownListener"
            // The try is inside the loop so one failing listener cannot keep later listeners from
            // receiving the results.
            try {
                metrics.decorate(name) { _ ->
                    it.onNext(container.content)
                }
            } catch (e: Exception) {
                logger.error("Received error invoking the $name", e)
            }
        }
        // Success is returned even when every listener threw, because listener errors are only
        // logged.
        return ProcessorResult.Success
    }
}
