package com.amazon.wellness.datapipeline

interface QueueHandler<T> {
    suspend fun enqueue(items: Collection<T>)
    suspend fun forward(items: Collection<QueueMessageContainer<T>>)
    suspend fun process(
        processor: suspend (input: ProcessorInput<T>) -> ProcessorResult,
    ): ProcessorResult
    /**
     * Optional operations throw by default, so a handler without them fails loudly instead of
     * doing nothing.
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
    /**
     * Has no default, so every handler must support registering a listener.
     */
    fun registerQueueChangeListener(listener: suspend () -> Unit)
    fun deregisterQueueChangeListener() {
        throw RuntimeException("This method must be implemented")
    }
}
