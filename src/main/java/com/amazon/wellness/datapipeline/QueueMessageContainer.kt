/*
 * Wraps a queued item with its id and metadata; map replaces only the content.
 */
package com.amazon.wellness.datapipeline

data class QueueMessageContainer<T> (
    val id: String,
    val content: T,
    val metadata: QueueMessageMetadata,
) {
    fun <To> map(fn: (value: T) -> To): QueueMessageContainer<To> {
        return QueueMessageContainer(id, fn(content), metadata)
    }
}
