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
     * Subclasses override this with a non-null deferred; only the base value, passed as null by
     * some subclasses, can be null.
     */
    open val response get() = baseResponse

    class Enqueue<out T>(
        val items: Collection<T>,
        override val response: CompletableDeferred<Unit>,
    ) : EagerQueueActorMessage<T>(response)

    /**
     * The constructor is protected and the properties have private setters, so instances and their
     * values can only come from this class itself or subclasses.
     */
    class EnqueueAndProcessAll<T> protected constructor() : EagerQueueActorMessage<T>(null) {
        lateinit var items: Collection<T>
            private set

        lateinit var queueProcessor: QueueProcessor<T>
            private set

        /**
         * Reading this, items or queueProcessor before assignment throws
         * UninitializedPropertyAccessException.
         */
        override lateinit var response: CompletableDeferred<Unit>
            private set
    }

    class ProcessAll<T>(
        val queueProcessor: QueueProcessor<T>,
        override val response: CompletableDeferred<Unit>
    ) : EagerQueueActorMessage<T>(response)

    class ClearAll<out T>(
        override val response: CompletableDeferred<Unit>
    ) : EagerQueueActorMessage<T>(response)

    class RedriveDlq<out T>(
        override val response: CompletableDeferred<Unit>
    ) : EagerQueueActorMessage<T>(response)

    /**
     * Like EnqueueAndProcessAll, it passes null to the base, so the response comes only from the
     * lateinit override.
     */
    class ReprocessAllFailures<T> protected constructor() : EagerQueueActorMessage<T>(null) {
        lateinit var queueProcessor: QueueProcessor<T>
            private set

        override lateinit var response: CompletableDeferred<Unit>
            private set
    }
}
