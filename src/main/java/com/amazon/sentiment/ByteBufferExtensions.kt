/*
 * Zero-fills a byte buffer, and copies a buffer into new direct memory with the copy's position at
 * zero.
 */
package com.amazon.sentiment

import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Zeroizes the buffer
 */
internal fun ByteBuffer.zeroize() {
    (this as Buffer).clear()
    for (i in 0 until capacity()) {
        put(0)
    }
    (this as Buffer).rewind()
}

/**
 * After the rewind, the copy runs from index zero to the source's limit, and the source's position
 * is left at that limit.
 */
internal fun ByteBuffer.asDirect(): ByteBuffer {
    val result = ByteBuffer.allocateDirect(this.capacity())
    (this as Buffer).rewind()
    result.put(this)
    (result as Buffer).rewind()
    return result
}
