package com.amazon.wellness.datapipeline

/**
 * Represents the recovered state for the defined queues
 */
internal data class InternalQueueActorState<T>(
    /**
     * Represents the recovered state for the primary processing queue
     */
    val queue: BatchQueue<QueueMessageContainer<T>>,
    /**
     * Represents the recovered state for the dead-letter-queue
     */
    val dlq: BatchQueue<QueueMessageContainer<T>>
)
