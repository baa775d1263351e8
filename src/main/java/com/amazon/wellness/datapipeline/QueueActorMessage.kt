/*
 * Defines the messages a queue actor receives, one subclass per operation. Each carries `done`, a
 * CompletableDeferred whose type matches the reply: Unit for commands, ProcessorResult for Process
 * and QueueActorState for QueryState. The sender awaits `done` after sending, and the actor
 * completes it. `done` is optional on most messages but required on QueryState, whose only output
 * is that reply. WaitForWritesClosed also carries a second deferred, `waiter`, besides `done`.
 */
package com.amazon.wellness.datapipeline

import kotlinx.coroutines.CompletableDeferred

internal sealed class QueueActorMessage<T>(open val done: CompletableDeferred<*>?) {
    class Enqueue<T>(val items: Collection<T>, override val done: CompletableDeferred<Unit>? = null) :
        QueueActorMessage<T>(done)
    class Forward<T>(val items: Collection<QueueMessageContainer<T>>,
        override val done: CompletableDeferred<Unit>? = null) : QueueActorMessage<T>(done)
    class Process<T>(
        val options: ProcessingOptions? = null,
        override val done: CompletableDeferred<ProcessorResult>? = null,
        val processor: suspend (ProcessorInput<T>) -> ProcessorResult) : QueueActorMessage<T>(done)
    class QueryState<T>(override val done: CompletableDeferred<QueueActorState>) :
        QueueActorMessage<T>(done)
    class RedriveDlq<T>(override val done: CompletableDeferred<Unit>? = null) : QueueActorMessage<T>(done)
    class Clear<T>(override val done: CompletableDeferred<Unit>? = null) :
        QueueActorMessage<T>(done)
    class Close<T>(
        val reason: Throwable? = null,
        val options: ClosingOptions,
        override val done: CompletableDeferred<Unit>? = null,
    ) : QueueActorMessage<T>(done)
    class Flush<T>(override val done: CompletableDeferred<Unit>? = null) :
        QueueActorMessage<T>(done)
    class WaitForWritesClosed<T>(
        val reason: Throwable?,
        val options: ClosingOptions,
        val waiter: CompletableDeferred<Unit>,
        override val done: CompletableDeferred<Unit>? = null,
    ):
        QueueActorMessage<T>(done)
}
