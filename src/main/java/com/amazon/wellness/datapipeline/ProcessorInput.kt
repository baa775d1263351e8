package com.amazon.wellness.datapipeline

/**
 * Describes the structure for input data passed into [QueueProcessingLambda]
 * @param batch A collection of messages pulled from the queue to process
 */
class ProcessorInput<T>(
    val batch: Collection<QueueMessageContainer<T>>
)
