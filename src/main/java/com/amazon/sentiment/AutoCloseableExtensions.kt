package com.amazon.sentiment

internal fun <T : AutoCloseable, U : Iterable<T>> U.closeAll() {
    var iterator = this.iterator()

    // Closes the remaining elements recursively, so every element gets closed even if one fails
    fun closeNext(iterator: Iterator<T>) {
        if (iterator.hasNext()) {
            // Each element is closed after the rest via use, so a failure in one still closes the
            // others and extra failures are attached as suppressed.
            iterator.next().use {
                closeNext(iterator)
            }
        }
    }

    closeNext(iterator)
}

/**
 * Runs [block] on the elements, then closes every one of them, as [closeAll] does, even when the block
 * throws.
 */
internal inline fun <T : AutoCloseable, U : Iterable<T>, R> U.use(block: (U) -> R): R {
    try {
        return block(this)
    } finally {
        closeAll()
    }
}
