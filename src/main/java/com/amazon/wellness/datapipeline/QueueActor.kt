/*
 * Builds a message-driven queue with a dead-letter queue (DLQ), backed by either in-memory or
 * SQLite batch queues, and returns the channel that callers send QueueActorMessage values to. A
 * router actor on its own thread receives every message and passes it to one of two worker actors.
 * Each worker has its own single thread, and both run the handler from createMessageHandler
 * against the same queue and DLQ. Processing, clearing and the final close go to the processActor,
 * while enqueue, forward, redrive, state queries and flushes go to the defaultActor. Each handler
 * completes the message's done deferred when it finishes, and several then log and record the
 * queue sizes.
 */
package com.amazon.wellness.datapipeline

import android.content.Context
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.BoundServiceMetrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withTimeout
import java.util.Date
import java.util.UUID
import java.util.concurrent.CancellationException

private const val TAG = "QueueActor"
private const val defaultMaxQueueSize = 5_000
private const val defaultMaxAttempts = 3
private const val defaultProcessorTimeout = 5_000

/**
 * Message buffer for the actor channels; effectively unlimited.
 */
private const val defaultActorMessageBuffer = Channel.UNLIMITED
/**
 * Used as the metric suffix when an exception's class has no simple name, as with anonymous
 * classes.
 */
private const val anonymousErrorType = "Anonymous"
private const val defaultBatchSize = 100

internal fun <T : Any> queueActor(
        config: QueueActorConfiguration<T>,
        context: Context
): SendChannel<QueueActorMessage<T>> {
    val name = config.name
    val metrics = config.metrics
    val queueName = "${name}Queue"
    val queueDlqName = "${name}Dlq"
    // The version appears only in the SQLite store ids, so name "Upload" with version 2 gives
    // store ids "UploadQueue_v2" and "UploadDlq_v2", while the queue names stay "UploadQueue" and
    // "UploadDlq"; changing the version points the queue at different store ids.
    val queueStoreId = "${queueName}_v${config.version}"
    val queueDlqStoreId = "${queueDlqName}_v${config.version}"
    // UpToSize batching needs an item size, so creation fails here with IllegalStateException when
    // no sizeOfFn is given; other batch sizes accept a null one.
    val innerSizeOfFn = if (config.batchSize is BatchSize.UpToSize) {
        config.sizeOfFn ?: error("Invalid attempt to create a Queue $name with a `BatchSize.UpToSize` but no `sizeOfFn` defined")
    } else {
        config.sizeOfFn
    }

    // Lifts the content-level size function to the containers the queues hold and widens its
    // result to Long; it stays null when no size function was given.
    val sizeOfFn: ((QueueMessageContainer<T>) -> Long)? = innerSizeOfFn?.let {
        { item: QueueMessageContainer<T> ->
            it(item.content).toLong()
        }
    }
    // The queue and DLQ are built once here, and both worker actors below share them.
    val internalState = when (config) {
        is QueueActorConfiguration.InMemoryQueueActorConfiguration -> {
            InternalQueueActorState(
                    queue = InMemoryBatchQueue(queueName, sizeOfFn),
                    dlq = InMemoryBatchQueue(queueDlqName, sizeOfFn)
            )
        }
        is QueueActorConfiguration.SQLiteQueueActorConfiguration -> {
            InternalQueueActorState(
                    queue = SQLiteBatchQueue(
                            queueStoreId, queueName, config.serializer, sizeOfFn, context, metrics),
                    dlq = SQLiteBatchQueue(
                            queueDlqStoreId, queueDlqName, config.serializer, sizeOfFn, context, metrics)
            )
        }
    }

    /**
     * Single entry point all messages go through, dispatching each message type to its
     * implementation and recording metrics under that type's method name.
     */
    val handleMessage = createMessageHandler(
            internalState, config, metrics
    )

    // Starts a worker actor on a new single thread named actorName, with an unlimited buffer so
    // that sends to it never suspend.
    fun startActor(actorName: String): SendChannel<QueueActorMessage<T>> {
        val actorThread = newSingleThreadContext(actorName)
        return GlobalScope.actor(
                actorThread,
                Channel.UNLIMITED
        ) {
            for (msg in this.channel) {
                // A failing message is logged, counted under both a total counter and a
                // per-exception-class counter, and has its done deferred completed exceptionally;
                // the loop keeps going, so one bad message does not stop the actor.
                try {
                    handleMessage(msg)
                } catch (ex: Exception) {
                    AxleLog.error(TAG, "Unexpected error in the $actorName $TAG", ex)
                    metrics.withMetricEvent("handleMessage") {
                        addCounter("UnknownException.", 1.0)
                        addCounter("UnknownException.${ex::class.simpleName ?: anonymousErrorType}", 1.0)
                    }
                    msg.done?.completeExceptionally(ex)
                }
            }
            // Runs once this channel is closed and drained, and releases this actor's thread.
            actorThread.close()
        }
    }
    // The two workers run on separate threads, so a long processor call on processActor does not
    // hold up enqueue or query messages on defaultActor.
    val defaultActor = startActor("${config.name}.defaultActor")
    val processActor = startActor("${config.name}.processActor")
    // The router's own thread, released at the end of the router block.
    val actorContext = newSingleThreadContext(config.name)

    /**
     * The actor messages are first delivered to. [QueueActorMessage.Process],
     * [QueueActorMessage.Clear] and [QueueActorMessage.WaitForWritesClosed] are routed to the
     * processActor, [QueueActorMessage.Close] shuts both actors down, and everything else is
     * routed to the defaultActor.
     */
    return GlobalScope.actor(
            actorContext,
            defaultActorMessageBuffer
    ) {
        for (msg in channel) {
            try {
                when (msg) {
                    is QueueActorMessage.Process,
                    is QueueActorMessage.Clear,
                    is QueueActorMessage.WaitForWritesClosed -> {
                        processActor.send(msg)
                    }
                    is QueueActorMessage.Close -> {
                        /**
                         * The actors are already closed, e.g. by an earlier `close` message.
                         */
                        if (defaultActor.isClosedForSend || processActor.isClosedForSend) {
                            // Completes at once, so a repeated Close does not leave its caller
                            // waiting.
                            msg.done?.complete(Unit)
                        } else {
                            // When no reason is given, a QueueClosedError naming the queue is used
                            // as the close reason.
                            val reason = msg.reason ?: QueueClosedError("The ${config.name} queue has been closed.")
                            val waiter = CompletableDeferred<Unit>()
                            /**
                             * Flush the defaultActor; the processActor waits on this before closing the queues.
                             */
                            defaultActor.send(QueueActorMessage.Flush(done = waiter))
                            AxleLog.info(TAG, "Closing the defaultActor channel for ${config.name} because of $reason")
                            // The Flush was sent first and the channel is FIFO, so the waiter
                            // completes only after every message already queued for defaultActor
                            // has been handled; closing the channel still lets those pending
                            // messages drain, and any later send to it fails.
                            defaultActor.close()
                            // The Close message's done is passed on, so the caller is released
                            // only after the queues themselves are closed; processActor is then
                            // closed behind this message.
                            processActor.send(
                                    QueueActorMessage.WaitForWritesClosed(
                                            reason = reason,
                                            options = msg.options,
                                            waiter = waiter,
                                            done = msg.done
                                    )
                            )
                            AxleLog.info(TAG, "Closing the processActor channel for ${config.name} because of $reason")
                            processActor.close()
                        }
                    }
                    else -> {
                        defaultActor.send(msg)
                    }
                }
            } catch (error: Exception) {
                // Sends to a worker that is already closed, such as any message arriving after a
                // Close, throw and end up here, so their done is completed exceptionally instead
                // of being left pending.
                AxleLog.error(TAG, "Unexpected error in the $name $TAG", error)
                metrics.withMetricEvent("Actor.Block") {
                    addCounter("UnknownException.", 1.0)
                    addCounter("UnknownException.${error::class.simpleName ?: anonymousErrorType}", 1.0)
                }
                msg.done?.completeExceptionally(error)
            }
        }
        AxleLog.info(TAG, "Closing the ${config.name} $TAG context.")
        // Releases the router's thread once its channel is closed and drained.
        actorContext.close()
    }
}

private fun <T : Any> createMessageHandler(
        internalState: InternalQueueActorState<T>,
        config: QueueActorConfiguration<T>,
        metrics: ServiceMetrics
): suspend (QueueActorMessage<T>) -> Unit {
    // Bound metrics are created once per queue, and WaitForWritesClosed is reported under the
    // Close method name.
    val metricEnqueue = metrics.bindMethodName("${config.name}.Enqueue")
    val metricProcess = metrics.bindMethodName("${config.name}.Process")
    val metricRedriveDlq = metrics.bindMethodName("${config.name}.Redrive")
    val metricForward = metrics.bindMethodName("${config.name}.Forward")
    val metricQueryState = metrics.bindMethodName("${config.name}.QueryState")
    val metricClear = metrics.bindMethodName("${config.name}.Clear")
    val metricFlush = metrics.bindMethodName("${config.name}.Flush")
    val metricClose = metrics.bindMethodName("${config.name}.Close")
    return { msg ->
        when (msg) {
            is QueueActorMessage.Enqueue -> metricEnqueue.decorate {
                enqueue(QueueMethodInput(config, internalState, metricEnqueue, msg))
            }
            is QueueActorMessage.Process -> metricProcess.decorate {
                process(QueueMethodInput(config, internalState, metricProcess, msg))
            }
            is QueueActorMessage.RedriveDlq -> metricRedriveDlq.decorate {
                redriveDlq(QueueMethodInput(config, internalState, metricRedriveDlq, msg))
            }
            is QueueActorMessage.Forward -> metricForward.decorate {
                forward(QueueMethodInput(config, internalState, metricForward, msg))
            }
            is QueueActorMessage.QueryState -> metricQueryState.decorate {
                queryState(QueueMethodInput(config, internalState, metricQueryState, msg))
            }
            is QueueActorMessage.Clear -> metricClear.decorate {
                clear(QueueMethodInput(config, internalState, metricClear, msg))
            }
            is QueueActorMessage.Flush -> metricFlush.decorate {
                noOp(QueueMethodInput(config, internalState, metricFlush, msg))
            }
            is QueueActorMessage.WaitForWritesClosed -> metricClose.decorate {
                close(QueueMethodInput(config, internalState, metricClose, msg))
            }
            else -> Unit
        }
    }
}

private suspend fun <T : Any> clear(input: QueueMethodInput<T, QueueActorMessage.Clear<T>>) {
    clearQueues(input.state)
    input.msg.done?.complete(Unit)
    logQueueSizes(input.state, input.config, input.metrics)
}

/**
 * Does no work itself; because messages on defaultActor are handled in order, completing done
 * shows that all earlier messages on that actor are finished.
 */
private fun <T : Any> noOp(input: QueueMethodInput<T, QueueActorMessage.Flush<T>>) {
    input.msg.done?.complete(Unit)
}

private suspend fun <T : Any> close(input: QueueMethodInput<T, QueueActorMessage.WaitForWritesClosed<T>>) {
    // Suspends processActor until the Flush sent to defaultActor completes, so no write handled
    // there can land in a queue after it is cleared or closed.
    input.msg.waiter.await()
    val name = input.config.name
    AxleLog.debug(TAG, "$name: defaultActor flushed, proceeding to close out the queues.")
    val state = input.state
    if (input.msg.options.deleteItems) {
        AxleLog.debug(TAG, "$name: Clearing out state before closing the primary and DLQ.")
        clearQueues(state)
    }
    logQueueSizes(state, input.config, input.metrics)
    AxleLog.debug(TAG, "$name: Closing the primary and DLQ.")
    // The queue and the DLQ are closed with the same reason.
    closeQueues(input.msg.reason, state)
    input.msg.done?.complete(Unit)
}

private suspend fun <T : Any> clearQueues(state: InternalQueueActorState<T>) {
    state.queue.clear()
    state.dlq.clear()
}

private suspend fun <T : Any> closeQueues(reason: Throwable?, state: InternalQueueActorState<T>) {
    state.queue.close(reason)
    state.dlq.close(reason)
}

private suspend fun <T : Any> forward(input: QueueMethodInput<T, QueueActorMessage.Forward<T>>) {
    // Forwarded items keep their id and created time but get a fresh lastProcessed and attempts
    // reset to 0, so they start over with the full maxAttempts.
    val requeue: List<QueueMessageContainer<T>> = input.msg.items.map { item ->
        item.copy(
                metadata = item.metadata.copy(lastProcessed = Date(), attempts = 0)
        )
    }
    input.state.queue.addWithMax(requeue, input.config.maxQueueSize, input.metrics)
    input.msg.done?.complete(Unit)
    logQueueSizes(input.state, input.config, input.metrics)
}

private suspend fun <T : Any> redriveDlq(input: QueueMethodInput<T, QueueActorMessage.RedriveDlq<T>>) {
    val dlq = input.state.dlq
    // Peeks every DLQ item with its attempts and timestamps unchanged, and clears the DLQ only
    // after the items are added to the queue; if addWithMax trims an overflow, the removed items
    // are not kept in the DLQ either.
    val messages = dlq.peek(dlq.size())
    input.state.queue.addWithMax(messages, input.config.maxQueueSize, input.metrics)
    input.state.dlq.clear()
    input.msg.done?.complete(Unit)
    input.metrics.serviceMetrics.withMetricEvent(input.metrics.methodName) {
        addCounter("NumberOfMessages", messages.size.toDouble())
    }
    logQueueSizes(input.state, input.config, input.metrics)
}

private suspend fun <T : Any> queryState(input: QueueMethodInput<T, QueueActorMessage.QueryState<T>>) {
    // Here done is non-null, and it is always completed with both sizes.
    input.msg.done.complete(
            QueueActorState(
                    queueSize = input.state.queue.size(),
                    dlqSize = input.state.dlq.size()
            )
    )
}

private suspend fun <T : Any> enqueue(input: QueueMethodInput<T, QueueActorMessage.Enqueue<T>>) {
    // Every item in one Enqueue shares the same created and lastProcessed time, but each gets its
    // own random UUID id.
    val now = Date()
    val items = input.msg.items.map { content ->
        QueueMessageContainer(
                id = UUID.randomUUID().toString(),
                content = content,
                metadata = QueueMessageMetadata(created = now, lastProcessed = now, attempts = 0)
        )
    }
    input.state.queue.addWithMax(items, input.config.maxQueueSize, input.metrics)
    input.msg.done?.complete(Unit)
    logQueueSizes(input.state, input.config, input.metrics)
}

private suspend fun <T : Any> process(input: QueueMethodInput<T, QueueActorMessage.Process<T>>) {
    val state = input.state
    val msg = input.msg
    val metrics = input.metrics
    val config = input.config
    // An empty queue is only counted here; processing still goes on with a batch size of 0.
    if (state.queue.isEmpty()) {
        metrics.serviceMetrics.withMetricEvent(metrics.methodName) {
            addCounter("Result.NothingToProcess", 1.0)
        }
    }
    // Per-message options override the configured batch size. For a queue of 40 items,
    // StaticAmount(100) gives 40, UpToSize caps recordCountHint the same way and also passes its
    // limit to peek, and AllItems takes all 40.
    val size = msg.options?.batchSize ?: config.batchSize
    val batchSize = when (size) {
        is BatchSize.StaticAmount -> minOf(size.amount, state.queue.size())
        is BatchSize.UpToSize -> minOf(size.recordCountHint, state.queue.size())
        is BatchSize.AllItems -> state.queue.size()
    }
    val items = when (size) {
        is BatchSize.UpToSize -> state.queue.peek(size.limit, batchSize)
        else -> state.queue.peek(batchSize)
    }
    // This count, not the processor's result, decides how many items are removed from the queue
    // later.
    val itemsSize = items.size
    metrics.serviceMetrics.withMetricEvent(metrics.methodName) {
        addCounter("BatchSize", itemsSize.toDouble())
    }
    val processorResult = try {
        // On timeout, withTimeout throws TimeoutCancellationException, which is a
        // CancellationException and is caught by the first catch below.
        withTimeout(config.processorTimeout.toLong()) {
            msg.processor(ProcessorInput(items))
        }
    } catch (cancellation: CancellationException) {
        msg.done?.complete(ProcessorResult.Timeout())
        AxleLog.debug(TAG, "Processing batch in ${config.name} timed out after ${config.processorTimeout} millis")
        metrics.serviceMetrics.withMetricEvent(metrics.methodName) {
            addCounter("Process.Timeout", 1.0)
        }
        return
    } catch (error: Throwable) {
        AxleLog.error(TAG, "Unexpected error while processing", error)
        metrics.serviceMetrics.withMetricEvent(metrics.methodName) {
            addCounter("ProcessorError.${error.javaClass.simpleName}", 1.0)
        }
        ProcessorResult.Failure(error = error, failureIds = items.map(QueueMessageContainer<T>::id).toSet())
    }
    // Result and latency metrics are recorded in a separate coroutine that is not awaited;
    // Time.BetweenCreateAndProcess adds one timer per item, in milliseconds since the item's
    // creation.
    GlobalScope.async {
        metrics.serviceMetrics.withMetricEvent(metrics.methodName) {
            addCounter("Result.${processorResult::class.java.simpleName}", 1.0)
            items.forEach { item ->
                addTimer(
                        "Time.BetweenCreateAndProcess",
                        (Date().time - item.metadata.created.time).toDouble()
                )
            }
        }
    }
    when (processorResult) {
        is ProcessorResult.Failure -> {
            // Picks out the batch items whose ids are in failureIds; batch items not listed there
            // are treated as done.
            val failedItems = items.groupBy { item ->
                processorResult.failureIds.contains(item.id)
            }[true] ?: emptyList()
            // Each failed item's attempts go up by one, and only those still below maxAttempts are
            // kept for the DLQ. With maxAttempts 3, an item at 1 attempt goes to the DLQ at 2,
            // while an item at 2 reaches 3 and is dropped.
            val itemsReadyForDLQOnly = failedItems.map { item ->
                item.copy(
                        metadata = item.metadata.copy(attempts = item.metadata.attempts + 1, lastProcessed = Date())
                )
            }.filter {
                it.metadata.attempts < config.maxAttempts
            }

            metrics.serviceMetrics.withMetricEvent(metrics.methodName) {
                addCounter("Failure", itemsReadyForDLQOnly.size.toDouble())
                addCounter("Failure.${processorResult.error.javaClass.simpleName}", 1.0)
                addCounter("PermanentFailure", processorResult.permanentFailureIds.size.toDouble())
            }
            if (itemsReadyForDLQOnly.isNotEmpty()) {
                state.dlq.addWithMax(itemsReadyForDLQOnly, input.config.maxQueueSize, input.metrics)
            }
            // The whole batch is removed from the queue whatever its outcome; failed items survive
            // only as the DLQ copies added above.
            state.queue.remove(itemsSize)
        }
        is ProcessorResult.Success -> {
            state.queue.remove(itemsSize)
        }
        is ProcessorResult.NothingToProcess -> {
            // Throws into the worker's catch, which completes done exceptionally and leaves the
            // batch in the queue.
            throw QueueActorError("Only the queue actor can return ProcessorResult.NothingToProcess")
        }
        else -> {
        }
    }
    // Results other than Failure and Success leave the queue unchanged; every result that does not
    // throw reaches done here.
    msg.done?.complete(processorResult)
    logQueueSizes(state, config, metrics)
}

/**
 * Adds [ts] to the queue and, if the queue then holds more than [max] items, removes the
 * overflow and records how many items were removed.
 */
private suspend fun <T : Any> BatchQueue<T>.addWithMax(
        ts: List<T>,
        max: Int,
        metrics: BoundServiceMetrics
) {
    add(ts)
    val queueSize = size()
    // For example, with max 5000, adding 20 items to 4990 gives 5010, so 10 items are removed and
    // counted.
    if (queueSize <= max) {
        return
    }
    val removedItems = queueSize - max
    remove(removedItems)
    metrics.serviceMetrics.withMetricEvent(metrics.methodName) {
        addCounter("QueueLimitReached.ItemsRemoved", removedItems.toDouble())
    }
}

/**
 * Logs and records the sizes of the [state]'s queue and DLQ, and whether either has reached
 * the [config]'s max queue size.
 */
private suspend fun <T : Any> logQueueSizes(
        state: InternalQueueActorState<T>,
        config: QueueActorConfiguration<T>,
        metrics: BoundServiceMetrics
) {
    metrics.serviceMetrics.withMetricEvent(metrics.methodName) {
        val queueSize = state.queue.size()
        // Full means at or above the max. Since addWithMax keeps both queues at or below the max,
        // a queue reads as full exactly when it is at the limit.
        val isQueueFull = queueSize >= config.maxQueueSize
        val dlqSize = state.dlq.size()
        val isDlqFull = dlqSize >= config.maxQueueSize

        AxleLog.info(
                TAG,
                "name=${config.name}, queueSize=$queueSize, isQueueFull=$isQueueFull, dlqSize=$dlqSize, isDlqFull=$isDlqFull"
        )
        addCounter("QueueSize", queueSize.toDouble())
        addCounter("DlqSize", dlqSize.toDouble())
        addCounter("QueueSize.Full", if (isQueueFull) 1.0 else 0.0)
        addCounter("DlqSize.Full", if (isDlqFull) 1.0 else 0.0)
    }
}
