/*
 * Defines the QueueHandler contract and builds it over a queue actor's message channel. Each
 * guarded call wraps its arguments in a QueueActorMessage with a fresh CompletableDeferred, sends
 * it, and suspends until the actor completes that deferred. The caller therefore gets the result
 * or failure of that one operation. Two atomic slots are shared across calls. One is the close
 * reason: close sets it once, and every later guarded call rethrows it. The other is a single
 * queue change listener, notified after enqueue and forward succeed. persistentQueue is a shortcut
 * that builds an SQLite configuration with service metrics.
 */
package com.amazon.wellness.datapipeline

import android.content.Context
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.CompletableDeferred
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.async
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.createServiceMetrics
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.channels.ClosedSendChannelException

interface QueueHandler<T> {
    suspend fun enqueue(items: Collection<T>)
    suspend fun forward(items: Collection<QueueMessageContainer<T>>)
    suspend fun process(
        processor: suspend (input: ProcessorInput<T>) -> ProcessorResult,
    ): ProcessorResult
    /**
     * These default bodies, like those of clear, close and deregisterQueueChangeListener, throw.
     * An implementation that skips one of these overrides fails only when that member is called.
     */
    suspend fun redriveDlq() {
        throw IllegalStateException("redriveDlq not implemented")
    }
    suspend fun clear() {
        throw IllegalStateException("clear not implemented")
    }
    suspend fun close(reason: Throwable? = null, options: ClosingOptions) {
        throw IllegalStateException("close not implemented")
    }
    fun registerQueueChangeListener(listener: suspend () -> Unit)
    fun deregisterQueueChangeListener() {
        throw RuntimeException("This method must be implemented")
    }
}

/**
 * Constructs a [QueueHandler] of the given [QueueActorConfiguration]. See [QueueActorConfiguration]
 * docs for details on each available queue type behavior.
 */
fun <T : Any> createQueue(
    config: QueueActorConfiguration<T>,
    context: Context,
): QueueHandler<T> {
    return object : QueueHandler<T> {
        /**
         * Receives every operation via send. close also closes it, and after that send throws
         * ClosedSendChannelException.
         */
        private val queue = queueActor(config, context)
        private val queueListener: AtomicReference<(suspend () -> Unit)?> =
            AtomicReference()
        /**
         * We need to remember if the queue has been closed. Closing is not a typical end state so the
         * way we fail out to show unexpected behavior is through exceptions. Once closed, we don't want
         * `enqueue` to allow the user to keep adding to the queue. We basically need to block all
         * usage, and a [QueueClosedError] is used to signal the cause.
         */
        private val closedReason: AtomicReference<Throwable?> =
            AtomicReference(null)

        /**
         * Runs block only while the queue is open. Because it is inline, block can call suspend
         * functions, and a bare return inside block exits the calling override, which the
         * empty-batch checks rely on.
         */
        private inline fun <R> guardClosed(block: () -> R): R {
            // Fails fast with the stored reason, which may be the caller's own exception passed to
            // close rather than a QueueClosedError.
            closedReason.get()?.let { throw it }

            return try {
                block()
            } catch (e: ClosedSendChannelException) {
                // Covers a send racing with close, where the check above passed but the channel
                // closed before send. The channel error becomes the stored reason, or a generic
                // QueueClosedError if none is set.
                throw closedReason.get()
                    ?: QueueClosedError("The ${config.name} queue has been closed.")
            }
        }

        // The listener is looked up inside the launched coroutine, not at launch time.
        private suspend fun safelyNotifyListener() =
            GlobalScope.launch(defaultDispatcher) {
                // Launched, not awaited, so enqueue and forward return without waiting for the
                // listener. An Exception from the listener is logged and never reaches them.
                try {
                    queueListener.get()?.invoke()
                } catch (e: Exception) {
                    AxleLog.info(config.name, "Queue change listener threw: $e")
                }
            }

        override suspend fun forward(items: Collection<QueueMessageContainer<T>>): Unit = guardClosed {
            // An empty batch sends nothing and triggers no listener notification.
            if (items.isEmpty()) {
                AxleLog.info(config.name, "Attempted to forward an empty batch. This is a no-op")
                return
            }

            // Send, wait and notification run together in runDecoupled. If the actor completes
            // deferred exceptionally, await throws and the listener is not notified.
            runDecoupled {
                CompletableDeferred<Unit>().let { deferred ->
                    queue.send(QueueActorMessage.Forward(items, deferred))
                    deferred.await()
                    safelyNotifyListener()
                }
            }
        }

        override suspend fun enqueue(items: Collection<T>): Unit = guardClosed {
            if (items.isEmpty()) {
                AxleLog.info(config.name, "Attempted to enqueue an empty batch. This is a no-op")
                return
            }

            // Same flow as forward; only the message type and item shape differ.
            runDecoupled {
                CompletableDeferred<Unit>().let { deferred ->
                    queue.send(QueueActorMessage.Enqueue(items, deferred))
                    deferred.await()
                    safelyNotifyListener()
                }
            }
        }

        /**
         * Unlike enqueue, process skips runDecoupled and notifies no listener. The ProcessorResult
         * arrives through the deferred, and ProcessingOptions stays at its null default.
         */
        override suspend fun process(processor: suspend (input: ProcessorInput<T>) -> ProcessorResult): ProcessorResult =
            guardClosed {
                CompletableDeferred<ProcessorResult>().let { deferred ->
                    queue.send(QueueActorMessage.Process(done = deferred, processor = processor))
                    deferred.await()
                }
            }

        /**
         * clear and redriveDlq use the same send-and-await pattern, with no listener notification.
         */
        override suspend fun clear() = guardClosed {
            CompletableDeferred<Unit>().let { deferred ->
                queue.send(QueueActorMessage.Clear(deferred))
                deferred.await()
            }
        }

        override suspend fun close(reason: Throwable?, options: ClosingOptions) {
            // The stored reason is what later guarded calls throw. For example,
            // close(IOException(...)) makes a later enqueue throw that same IOException.
            val closeReason = reason ?: QueueClosedError("The ${config.name} queue has been closed.")

            // The reason is stored before anything is sent, so guarded calls start failing at
            // once. A concurrent second close returns immediately, possibly before the first one
            // has finished.
            if (!closedReason.compareAndSet(null, closeReason)) {
                // Already closed, we will consider this a no-op.
                return
            }

            CompletableDeferred<Unit>().let { deferred ->
                queue.send(QueueActorMessage.Close(closeReason, options, deferred))
                // Close must be sent before the channel closes, because sends fail afterwards.
                // Closing the channel makes any racing send land in guardClosed's catch.
                queue.close()
                deferred.await()
            }
        }

        override suspend fun redriveDlq() = guardClosed {
            CompletableDeferred<Unit>().let { deferred ->
                queue.send(QueueActorMessage.RedriveDlq(deferred))
                deferred.await()
            }
        }

        override fun registerQueueChangeListener(listener: suspend () -> Unit) {
            // A second registration throws QueueListenerException until
            // deregisterQueueChangeListener empties the slot.
            if (!queueListener.compareAndSet(null, listener)) {
                throw QueueListenerException()
            }
        }

        override fun deregisterQueueChangeListener() {
            // Notifications that were launched but have not run yet also see the empty slot and
            // call nothing.
            queueListener.set(null)
        }
    }
}

/**
 * A persistent queue stores its contents in an SQLite database, so events stay stored until they
 * are polled.
 */
fun <T : Any> persistentQueue(
    context: Context,
    name: String,
    serializer: Serializer<QueueMessageContainer<T>>,
): QueueHandler<T> = createQueue(
    QueueActorConfiguration.SQLiteQueueActorConfiguration(
        name,
        createServiceMetrics(
            context,
            "QueueActor",
            MetricOptions(!BuildInfo.current().isReleaseBuild)
        ),
        serializer
    ),
    context,
)

/**
 * Starts block with async in GlobalScope on defaultDispatcher and suspends until it finishes.
 * await returns its value or rethrows its failure.
 */
private suspend fun <T> runDecoupled(block: suspend () -> T): T =
    GlobalScope.async(defaultDispatcher) { block() }.await()
