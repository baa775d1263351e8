/*
 * Runs the one coroutine owning a queue's items, handling messages one at a time in arrival order
 * and answering each by completing its done handle with a value or an exception.
 */
@file:JvmName("InMemoryBatchQueueKt")

package com.amazon.wellness.datapipeline

import java.util.LinkedList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor

internal fun <T> actorBatchQueue() = GlobalScope.actor<BatchActorMessage<T>>(capacity = Channel.UNLIMITED) {
    val internalBacking = LinkedList<T>()
    var closedReason: Throwable? = null
    for (msg in channel) {
        try {
            when {
                // Once closed, every message except Close and Size fails with the close reason
                closedReason != null && msg !is BatchActorMessage.Close && msg !is BatchActorMessage.Size -> msg.done.completeExceptionally(closedReason)
                msg is BatchActorMessage.Add -> {
                    internalBacking.addAll(msg.items)
                    msg.done.complete(Unit)
                }
                msg is BatchActorMessage.Clear -> {
                    internalBacking.clear()
                    msg.done.complete(Unit)
                }
                msg is BatchActorMessage.Peek -> {
                    msg.done.complete(internalBacking.take(msg.n))
                }
                msg is BatchActorMessage.PeekUpTo -> {
                    var totalSize = 0L
                    // takeWhile stops at the first item that pushes the running total past the
                    // limit and returns nothing after it, keeping order; with a limit of 100 and
                    // sizes 40, 50, 30, the totals 40, 90, 120 yield the first two items.
                    val upToMax = internalBacking.takeWhile { item: T ->
                        totalSize += msg.sizeOfFn(item) ?: 0L
                        totalSize <= msg.upToSizeInBytes
                    }
                    msg.done.complete(upToMax)
                }
                msg is BatchActorMessage.Remove -> {
                    // Asking to remove more items than are held just empties the list.
                    repeat(msg.n) { internalBacking.poll() } // using poll here to avoid exceptions
                    msg.done.complete(Unit)
                }
                msg is BatchActorMessage.Size -> msg.done.complete(internalBacking.size)
                msg is BatchActorMessage.Close -> {
                    // Only the first close reason is kept.
                    if (closedReason == null) {
                        closedReason = msg.reason
                    }
                    msg.done.complete(Unit)
                }
            }
        } catch (e: Throwable) {
            // Any failure, such as a throwing sizeOfFn, goes to that caller instead of ending the
            // loop.
            msg.done.completeExceptionally(e)
        }
    }
}
