/*
 * Stores capture ids in a persistent SQLite-backed queue and works through them in batches,
 * running each id through AccessoryWorkflowCallable on a small thread pool. The queue handler
 * lives in a companion CompletableDeferred that is shared by every instance. The first instance to
 * complete it supplies either the injected handler or a newly built pipeline, and later instances
 * reuse that handler. enqueueCapture and the processing actor both await the deferred, so work
 * that arrives before it completes waits instead of failing. A queue change listener signals a
 * single actor, which calls process on the queue one signal at a time.
 */
package com.amazon.sentiment.accessory

import android.content.Context
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.wellness.datapipeline.BatchSize
import com.amazon.wellness.datapipeline.JacksonQueueMessageSerializer
import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import com.amazon.wellness.datapipeline.QueueActorConfiguration
import com.amazon.wellness.datapipeline.QueueHandler
import com.amazon.wellness.datapipeline.QueueMessageContainer
import com.amazon.wellness.datapipeline.createQueue
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.channels.actor
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.fasterxml.jackson.core.type.TypeReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class AccessoryWorkflowQueueManager(private val context: Context,
                                    private val queueHandler: QueueHandler<Long>? = null) {

    private val LOG_TAG = "AccessoryWfQManager"
    /**
     * Eight hours is 28,800,000 milliseconds, which fits in an Int and becomes the pipeline's
     * processor timeout.
     */
    private val processorTimeoutInMillis = TimeUnit.HOURS.toMillis(8).toInt()
    private val maxQueueSize = Int.MAX_VALUE
    /**
     * Capped at 3, so a two-core device gets 2. The same value sizes both the pipeline batches and
     * the thread pool.
     */
    private val batchSize = minOf(3, Runtime.getRuntime().availableProcessors())
    internal val messageHandler: suspend () -> Unit

    init {
        // Assigned before createDataPipeline runs below, so it is set before the listener
        // registered there can call it.
        messageHandler = createMessageHandler { input ->
            messageProcessor(input)
        }

        Logger.i(
            LOG_TAG,
            "Initializing AccessoryWorkflowQueueManager with batchSize: $batchSize maxQueueSize: $maxQueueSize")

        // Locking on the shared deferred and checking isCompleted ensures only one handler is ever
        // installed. A handler passed to a later instance is ignored.
        synchronized(accessoryWorkflowQueue) {
            if (!accessoryWorkflowQueue.isCompleted) {
                val handler = queueHandler ?: createDataPipeline()

                accessoryWorkflowQueue.complete(
                    handler
                )
            }
        }
    }

    /**
     * A fresh pool is built for each batch. Its thread count and bounded work queue both equal
     * batchSize, which matches the batch size the pipeline delivers.
     */
    private fun messageProcessor(input: ProcessorInput<Long>): ProcessorResult {
        val accessoryWorkflowMessageProcessor =
            ThreadPoolExecutor(
                batchSize,
                batchSize,
                0L,
                TimeUnit.MILLISECONDS,
                ArrayBlockingQueue(batchSize)
            )

        Logger.i(LOG_TAG, "Processing batch of size: ${input.batch.size}")
        try {
            // invokeAll blocks until every callable finishes. Its futures are discarded, so an
            // exception inside a callable does not change the Success result.
            accessoryWorkflowMessageProcessor.invokeAll(
                input.batch.map {
                    Logger.i(LOG_TAG, "Creating callable for ${it.content}")
                    AccessoryWorkflowCallable(context, it.content)
                }
            )
        } finally {
            // The finally block releases the pool's threads even if invokeAll throws.
            accessoryWorkflowMessageProcessor.shutdown()
        }

        Logger.i(LOG_TAG, "Batch finished")
        return ProcessorResult.Success
    }

    /**
     * Returns the launched Job. The id is enqueued only after the shared deferred has completed.
     */
    fun enqueueCapture(captureId: Long): Job {
        return GlobalScope.launch {
            Logger.i(LOG_TAG, "Queuing captureId: $captureId for accessory workflow processing.")
            val queue = accessoryWorkflowQueue.await()
            queue.enqueue(
                listOf(
                    captureId
                )
            )
        }
    }

    private fun createDataPipeline(): QueueHandler<Long> {
        val queueActorConfiguration =
            QueueActorConfiguration.SQLiteQueueActorConfiguration(
                name = LOG_TAG,
                metrics = context.createServiceMetrics("QueueActor"),
                serializer = JacksonQueueMessageSerializer(object :
                    TypeReference<QueueMessageContainer<Long>>() {}),
                processorTimeout = processorTimeoutInMillis,
                batchSize = BatchSize.StaticAmount(batchSize),
                maxQueueSize = maxQueueSize
            )
        val queue = createQueue<Long>(queueActorConfiguration, context)
        // Each queue change signals the actor through messageHandler.
        queue.registerQueueChangeListener {
            messageHandler()
        }
        return queue
    }

    /**
     * The actor drains its channel in a loop, so each signal's queue.process call finishes before
     * the next one starts.
     */
    internal fun createMessageHandler(processor: suspend (ProcessorInput<Long>) -> ProcessorResult): suspend () -> Unit {
        // Processing requests are handled one at a time by this actor
        val dispatcher = GlobalScope.actor<Unit>() {
            for (msg in channel) {
                val suspendingDoSomething: suspend () -> Unit = {
                    val queue = accessoryWorkflowQueue.await()
                    queue.process(processor)
                }
                suspendingDoSomething()
            }
        }
        return { dispatcher.send(Unit) }
    }

    companion object {
        /**
         * Completed once in init and read by every instance.
         */
        internal val accessoryWorkflowQueue: CompletableDeferred<QueueHandler<Long>> =
            com.amazon.wellness.migrationhelper.kotlinx.coroutines.CompletableDeferred()
    }
}
