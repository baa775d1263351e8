/*
 * Exposes a batch queue whose operations each become one message to a single actor that owns the
 * items, so calls are handled in order without locks. Each method wraps its message in
 * deferredBridge, passing the bridge's handle as the message's done, and its result comes from the
 * actor completing that handle. Only size-limited peeks need sizeOfFn.
 */
package com.amazon.wellness.datapipeline

import com.amazon.wellness.platform.coroutines.deferredBridge
import kotlinx.coroutines.channels.SendChannel

/**
 * A thread-safe in-memory queue backed by a coroutine actor.
 *
 * @param T The type of object to be enqueued.
 */
class InMemoryBatchQueue<T>(val name: String, val sizeOfFn: ((T) -> Long)? = null) : BatchQueue<T> {
    /**
     * Each queue gets its own actor, whose unlimited mailbox never makes send wait for capacity.
     */
    private val queueActor: SendChannel<BatchActorMessage<T>> = actorBatchQueue<T>()

    override suspend fun add(items: List<T>): Unit = deferredBridge {
        queueActor.send(BatchActorMessage.Add(items, it))
    }

    override suspend fun peek(n: Int): List<T> = deferredBridge {
        queueActor.send(BatchActorMessage.Peek(n, it))
    }

    override suspend fun remove(n: Int): Unit = deferredBridge {
        queueActor.send(BatchActorMessage.Remove(n, it))
    }

    override suspend fun peek(upToSize: Long, recordCountHint: Int): List<T> = deferredBridge {
        // Without sizeOfFn, item sizes are unknown, so this fails before any message is sent;
        // recordCountHint is not used.
        if (sizeOfFn == null) {
            throw IllegalStateException("Cannot perform a peek(upToSize) operation on a queue that does not have a sizeOfFn defined")
        } else {
            queueActor.send(BatchActorMessage.PeekUpTo(upToSize, sizeOfFn, it))
        }
    }

    override suspend fun size(): Int = deferredBridge {
        queueActor.send(BatchActorMessage.Size(it))
    }

    override suspend fun clear(): Unit = deferredBridge {
        queueActor.send(BatchActorMessage.Clear(it))
    }

    override suspend fun close(reason: Throwable?): Unit = deferredBridge {
        queueActor.send(BatchActorMessage.Close(reason ?: QueueClosedError("This in-memory queue has been closed."), it))
    }
}
