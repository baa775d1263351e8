package com.amazon.wellness.connectivity.utility

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

class SingleThreadedActor(coroutineScope: CoroutineScope) {
    @JvmField
    val singleThreadedActor: SendChannel<suspend () -> Unit> =
        coroutineScope.actor<suspend () -> Unit> {
            // One coroutine consumes the channel, so each submitted block finishes before the next
            // starts, in send order.
            for (work in channel) {
                work()
            }
        }

    /**
     * Schedules [work] on the actor so that all submitted work runs one item at a time,
     * in the order it was sent, and returns the result of [work] to the caller.
     * An exception thrown by [work] is rethrown to the caller.
     */
    suspend inline fun <T> doLinearly(crossinline work: suspend () -> T): T {
        val result = CompletableDeferred<T>()
        // Only Exception is caught; a CancellationException from work also completes the deferred
        // exceptionally, while an Error escapes and ends the actor loop.
        singleThreadedActor.send { try { result.complete(work()) } catch (e: Exception) { result.completeExceptionally(e) } }
        return result.await()
    }

}
