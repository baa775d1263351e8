/*
 * Wraps another queue handler and holds forwarded messages locally instead of passing them on at
 * once. The held messages reach the wrapped handler through flush, which forwards them and then
 * clears them. They also reach it through process, which appends them after the wrapped handler's
 * batch and drops them once the processor returns. Enqueue and listener registration throw.
 */
package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import com.amazon.wellness.datapipeline.QueueHandler
import com.amazon.wellness.datapipeline.QueueMessageContainer

import java.util.LinkedList
import java.util.Queue

class BufferedForwardOnlyQueueHandler<T>(
    private val queueHandler: QueueHandler<T>
) : QueueHandler<T> {
    private val bufferedItems: Queue<QueueMessageContainer<T>> = LinkedList()

    override suspend fun enqueue(items: Collection<T>) {
        throw UnsupportedOperationException("The enqueue operation is not supported by this queue handler!")
    }

    override suspend fun forward(items: Collection<QueueMessageContainer<T>>) {
        bufferedItems.addAll(items)
    }

    suspend fun flush() {
        if (bufferedItems.isNotEmpty()) {
            queueHandler.forward(bufferedItems)
            bufferedItems.clear()
        }
    }

    override suspend fun process(processor: suspend (ProcessorInput<T>) -> ProcessorResult): ProcessorResult {
        return queueHandler.process { input ->
            val result = processor(
                ProcessorInput(
                    input.batch + bufferedItems,
                )
            )
            // The buffer is cleared whatever result the processor returns, but not if the
            // processor throws.
            bufferedItems.clear()
            result
        }
    }

    override fun registerQueueChangeListener(listener: suspend () -> Unit) {
        throw UnsupportedOperationException("The registerQueueChangeListener operation is not supported by this queue handler!")
    }
}
