/*
 * Defines the requests a batch actor receives, one subclass per queue operation. Each request
 * carries a CompletableDeferred that the receiver completes with the result (Unit, the peeked
 * items or the count). A sender suspends on done until its request is handled. The base class
 * types done with a star so that all messages can be handled as one type.
 */
package com.amazon.wellness.datapipeline

import kotlinx.coroutines.CompletableDeferred

internal sealed class BatchActorMessage<T>(
    open val done: CompletableDeferred<*>,
) {
    class Add<T>(
        val items: List<T>,
        override val done: CompletableDeferred<Unit>,
    ) : BatchActorMessage<T>(done)

    class Peek<T>(
        val n: Int,
        override val done: CompletableDeferred<List<T>>,
    ) : BatchActorMessage<T>(done)

    /**
     * sizeOfFn gives each item's size against upToSizeInBytes and may return null.
     */
    class PeekUpTo<T>(
        val upToSizeInBytes: Long,
        val sizeOfFn: (T) -> Long?,
        override val done: CompletableDeferred<List<T>>,
    ) : BatchActorMessage<T>(done)

    class Remove<T>(
        val n: Int,
        override val done: CompletableDeferred<Unit>,
    ) : BatchActorMessage<T>(done)

    class Size<T>(
        override val done: CompletableDeferred<kotlin.Int>,
    ) : BatchActorMessage<T>(done)

    class Clear<T>(
        override val done: CompletableDeferred<Unit>,
    ) : BatchActorMessage<T>(done)

    class Close<T>(
        val reason: Throwable?,
        override val done: CompletableDeferred<Unit>,
    ) : BatchActorMessage<T>(done)
}
