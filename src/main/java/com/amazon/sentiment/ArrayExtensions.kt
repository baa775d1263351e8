/*
 * Converts float arrays to and from bytes in ByteBuffer's default big-endian order, averages float
 * arrays element by element, and zero-fills a float buffer.
 */
package com.amazon.sentiment

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.FloatBuffer

internal fun ByteArray.toFloatArray(): FloatArray {
    val buffer = ByteBuffer.wrap(this).asFloatBuffer()
    // Bytes past a multiple of four are dropped; for example, 10 bytes yield two floats.
    val floatArray = FloatArray(this.size / Float.SIZE_BYTES)
    buffer.get(floatArray)
    return floatArray
}

internal fun FloatArray.toByteArray(): ByteArray {
    val buffer = ByteBuffer.allocate(this.size * Float.SIZE_BYTES)
    buffer.asFloatBuffer().put(this)
    return buffer.array()
}

/**
 * Averages floats
 */
fun List<FloatArray>.average(): FloatArray {
    val length = size
    if (length == 0) {
        throw UnsupportedOperationException("Empty list can't be averaged.")
    }

    // The length comes from the first row, so a longer later row throws an index exception.
    val result = FloatArray(this[0].size)
    for (row in this) {
        // Each value is divided before it is added; for example, rows [2] and [4] give 1 + 2 = 3.
        row.forEachIndexed { index, value ->
            result[index] += value / length
        }
    }
    return result
}

fun FloatBuffer.zeroize() {
    (this as Buffer).clear()
    for (i in 0 until capacity()) {
        put(0.0f)
    }
    (this as Buffer).rewind()
}
