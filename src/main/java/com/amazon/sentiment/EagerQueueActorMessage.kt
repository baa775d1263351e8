/*
 * Defines the messages sent to EagerQueueActor, each of which carries a CompletableDeferred so the
 * sender can await completion. The base class stores an optional response, and each subclass
 * overrides response with a non-null deferred. Some subclasses pass that deferred to the base
 * class, and others pass null and set their own lateinit property in init.
 */
package com.amazon.sentiment

import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import kotlinx.coroutines.CompletableDeferred

/**
 * Messages for the [EagerQueueActor].
 */
internal sealed class EagerQueueActorMessage<out T>(
    private val baseResponse: CompletableDeferred<Unit>?
) {
    /**
     * Open so subclasses can narrow the type to non-null; a caller reading response through the
     * base type gets the subclass's value.
     */
    open val response get() = baseResponse

    /**
     * Carries only items and passes its response up to the base class as well.
     */
    class Enqueue<out T>(
        val items: Collection<T>,
        override val response: CompletableDeferred<Unit>,
    ) : EagerQueueActorMessage<T>(response)

    /**
     * The properties have private setters, so their values come only from the constructor
     * arguments.
     */
    class EnqueueAndProcessAll<T>(
        items: Collection<T>,
        queueProcessor: QueueProcessor<T>,
        response: CompletableDeferred<Unit>,
    ) : EagerQueueActorMessage<T>(null) {
        lateinit var items: Collection<T>
            private set

        lateinit var queueProcessor: QueueProcessor<T>
            private set

        /**
         * Passes null to the base class, so baseResponse stays null and only this override holds
         * the deferred.
         */
        override lateinit var response: CompletableDeferred<Unit>
            private set

        /**
         * Assigns every lateinit property at construction, so none is read before it is set.
         */
        init {
            this.items = items
            this.queueProcessor = queueProcessor
            this.response = response
        }
    }

    /**
     * Declared invariant in T, like the other messages that carry a QueueProcessor.
     */
    class ProcessAll<T>(
        val queueProcessor: QueueProcessor<T>,
        override val response: CompletableDeferred<Unit>
    ) : EagerQueueActorMessage<T>(response)

    /**
     * Carries no payload besides the deferred to complete, as does RedriveDlq.
     */
    class ClearAll<out T>(
        override val response: CompletableDeferred<Unit>
    ) : EagerQueueActorMessage<T>(response)

    class RedriveDlq<out T>(
        override val response: CompletableDeferred<Unit>
    ) : EagerQueueActorMessage<T>(response)

    /**
     * Built like EnqueueAndProcessAll but without items: null goes to the base class and the
     * properties are set in init.
     */
    class ReprocessAllFailures<T>(
        queueProcessor: QueueProcessor<T>,
        response: CompletableDeferred<Unit>,
    ) : EagerQueueActorMessage<T>(null) {
        lateinit var queueProcessor: QueueProcessor<T>
            private set

        override lateinit var response: CompletableDeferred<Unit>
            private set

        init {
            this.queueProcessor = queueProcessor
            this.response = response
        }
    }
}
