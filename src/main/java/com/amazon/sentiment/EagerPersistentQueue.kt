package com.amazon.sentiment

import android.content.Context

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.wellness.datapipeline.BatchSize
import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import com.amazon.wellness.datapipeline.QueueActorConfiguration
import com.amazon.wellness.datapipeline.QueueHandler
import com.amazon.wellness.datapipeline.QueueMessageContainer
import com.amazon.wellness.datapipeline.Serializer
import com.amazon.wellness.datapipeline.createQueue
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.CompletableDeferred
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.newSingleThreadContext
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.channels.actor
import com.amazon.wellness.platform.metrics.createServiceMetrics

/**
 * A persistent queue that processes enqueued entries eagerly when you call [processAll]. All operations are
 * serialized through a single actor running on its own thread.
 *
 * [context] is a valid android context.
 * [name] is the unique name for the queue on disk.
 * [batchSize] is how many items should get processed at a time.
 * [maxAttempts] is the number of times to try and process a given item before failing.
 * [processorTimeoutMillis] is how long in ms to wait while processing each batch.
 * [serializer] is used to convert entries to the binary format required for storage.
 */
internal class EagerPersistentQueue<T : Any>(
    context: Context,
    private val name: String,
    batchSize: Int,
    private val maxAttempts: Int,
    private val processorTimeoutMillis: Int,
    private val serializer: Serializer<QueueMessageContainer<T>>
) {
    private val queueHandler: QueueHandler<T> = EagerPersistentQueue.createQueueHandler(
        context,
        name,
        batchSize,
        maxAttempts,
        processorTimeoutMillis,
        serializer
    )

    // All actor work runs on one dedicated thread.
    private val singleThreadContext = newSingleThreadContext(name)

    /**
     * Every public call becomes a message handled here one at a time, so enqueue, process, clear
     * and redrive never interleave on the underlying queue.
     */
    private val eagerQueueActor = GlobalScope.actor<EagerQueueActorMessage<T>>(singleThreadContext) {

        // This below is basically the morally equivalent to
        //  while (true) {
        //      val message = receive()
        //      doSomething
        //  }
        for (message in this) {
            try {
                when (message) {
                    is EagerQueueActorMessage.EnqueueAndProcessAll<T> -> {
                        // Items are stored before processing starts, so the processAllItems run that
                        // follows includes them.
                        queueHandler.enqueue(message.items)
                        processAllItems(message.queueProcessor)
                        // The caller is suspended in response.await() until this completes. If a step
                        // above throws, the catch below completes the response with that error and
                        // await() rethrows it.
                        message.response.complete(Unit)
                    }
                    is EagerQueueActorMessage.ProcessAll<T> -> {
                        processAllItems(message.queueProcessor)
                        message.response.complete(Unit)
                    }
                    is EagerQueueActorMessage.Enqueue<T> -> {
                        queueHandler.enqueue(message.items)
                        message.response.complete(Unit)
                    }
                    is EagerQueueActorMessage.ClearAll -> {
                        queueHandler.clear()
                        message.response.complete(Unit)
                    }
                    is EagerQueueActorMessage.ReprocessAllFailures -> {
                        Logger.d(
                            "EagerPersistentQueue",
                            "[$name] Moving items from the DLQ to the primary queue for immediate processing"
                        )
                        // The redrive has to finish before processing starts, so the items it moved
                        // are part of the batches processed next.
                        queueHandler.redriveDlq()
                        processAllItems(message.queueProcessor)
                        message.response.complete(Unit)
                    }
                    is EagerQueueActorMessage.RedriveDlq -> {
                        Logger.d("EagerPersistentQueue", "[$name] Moving items from the DLQ to the primary queue")
                        queueHandler.redriveDlq()
                        message.response.complete(Unit)
                    }
                }
            } catch (e: Exception) {
                // A failed step must not end the actor: the caller is released with the error and
                // the next message is still handled.
                message.response?.completeExceptionally(e)
            }
        }
    }

    @Suppress("ComplexMethod")
    private suspend fun processAllItems(queueProcessor: suspend (ProcessorInput<T>) -> ProcessorResult) {
        Logger.d("EagerPersistentQueue", "[$name] Beginning processAll()")
        var doneProcessingItems = false
        // Wraps the caller's processor so an empty batch ends the loop below; without the flag,
        // processAllItems would keep calling process() on an empty queue forever.
        val processAllMessages: suspend (ProcessorInput<T>) -> ProcessorResult = { processorInput ->
            val batch = processorInput.batch
            when {
                batch.isEmpty() -> {
                    // Written inside the lambda and read by the while loop. This is safe only
                    // because both run on the actor's single thread.
                    doneProcessingItems = true
                    Logger.d("EagerPersistentQueue", "[$name] Empty batch encountered; stopping processAll()")
                    ProcessorResult.Success
                }
                else -> {
                    Logger.d("EagerPersistentQueue", "[$name] Processing a batch")
                    val result = queueProcessor(processorInput)
                    when (result) {
                        is ProcessorResult.Failure -> {
                            Logger.e("EagerPersistentQueue", "[$name] Failed to process a batch, error: ${result.error}")
                        }
                        is ProcessorResult.Success -> {
                            Logger.d("EagerPersistentQueue", "[$name] Processed a batch successfully")
                        }
                        else -> Unit
                    }
                    Logger.d("EagerPersistentQueue", "[$name] Processed a batch")
                    result
                }
            }
        }
        // Process all items in the queue
        while (!doneProcessingItems) {
            // Loops until the wrapper sees an empty batch; a Failure result does not stop the
            // loop, so failed items keep being handed back until the handler stops returning them.
            // Only a Timeout result ends the run early, leaving the rest of the queue for a later
            // processAll().
            if (queueHandler.process(processAllMessages) is ProcessorResult.Timeout) {
                // A timed out batch stops this processAll() run.
                Logger.e("EagerPersistentQueue", "[$name] Timed out after ${processorTimeoutMillis}ms when processing a batch; stopping processAll()")
                return
            }
        }
    }

    /**
     * Returns only after the actor has persisted the items. The items are not processed until a
     * later processAll() call.
     */
    suspend fun enqueue(items: Collection<T>) {
        Logger.d("EagerPersistentQueue", "[$name] Enqueuing for future processing")
        val response = CompletableDeferred<Unit>()
        eagerQueueActor.send(EagerQueueActorMessage.Enqueue(items, response))
        response.await()
    }

    /**
     * Suspends until the whole queue has drained or a batch has timed out. Calls made in the
     * meantime wait behind this one in the actor's mailbox.
     */
    suspend fun processAll(queueProcessor: suspend (ProcessorInput<T>) -> ProcessorResult) {
        val response = CompletableDeferred<Unit>()
        eagerQueueActor.send(EagerQueueActorMessage.ProcessAll(queueProcessor, response))
        response.await()
    }

    /**
     * Moves the items in the DLQ back to the primary queue.
     */
    suspend fun redriveDlq() {
        val response = CompletableDeferred<Unit>()
        eagerQueueActor.send(EagerQueueActorMessage.RedriveDlq(response))
        response.await()
    }

    /**
     * Clears all enqueued items.
     */
    suspend fun clearAll() {
        Logger.d("EagerPersistentQueue", "[$name] Clearing all enqueued items")
        val response = CompletableDeferred<Unit>()
        eagerQueueActor.send(EagerQueueActorMessage.ClearAll(response))
        response.await()
    }

    companion object {
        internal fun <T : Any> createQueueHandler(
            context: Context,
            name: String,
            batchSize: Int,
            maxAttempts: Int,
            processorTimeoutMillis: Int,
            serializer: Serializer<QueueMessageContainer<T>>
        ): QueueHandler<T> {
            // The queue holds at most 1000 items.
            return createQueue(
                context = context,
                config = QueueActorConfiguration.SQLiteQueueActorConfiguration(
                    name = name,
                    metrics = createServiceMetrics(context, "com.amazon.wellness"),
                    serializer = serializer,
                    batchSize = BatchSize.StaticAmount(batchSize),
                    processorTimeout = processorTimeoutMillis,
                    maxAttempts = maxAttempts,
                    maxQueueSize = 1000
                )
            )
        }
    }
}
