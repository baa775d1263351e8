/*
 * zeroize overwrites the whole capacity with zeros and rewinds; asDirect copies from position zero
 * to limit into a new direct buffer.
 */
package com.amazon.tonesdk.extension

import java.nio.ByteBuffer

internal fun ByteBuffer.zeroize() {
    clear()

    repeat(capacity()) { put(0) }

    rewind()
}

internal fun ByteBuffer.asDirect(): ByteBuffer {
    val directBuffer = ByteBuffer.allocateDirect(capacity())

    rewind()
    directBuffer.put(this)
    directBuffer.rewind()

    return directBuffer
}
