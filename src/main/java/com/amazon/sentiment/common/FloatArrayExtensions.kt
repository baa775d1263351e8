/*
 * Converts float arrays to and from their byte form, averages float arrays element by element, and
 * gives FloatBuffer helpers that leave the buffer rewound for reading.
 */
package com.amazon.sentiment.common

import java.nio.ByteBuffer
import java.nio.FloatBuffer

private const val BYTES_PER_FLOAT = 4

fun ByteArray.toFloatArray(): FloatArray {
    val floatBuff = ByteBuffer.wrap(this).asFloatBuffer()
    // Integer division drops trailing bytes, so ten bytes give two floats. The floats are read in
    // the buffer's default big-endian order.
    val floatArray = FloatArray(this.size / BYTES_PER_FLOAT)
    floatBuff.get(floatArray)
    return floatArray
}

fun FloatArray.toByteArray(): ByteArray {
    val byteBuffer = ByteBuffer.allocate(this.size * BYTES_PER_FLOAT)
    byteBuffer.asFloatBuffer().put(this)
    return byteBuffer.array()
}

fun List<FloatArray>.average(): FloatArray {
    if (this.isEmpty()) throw UnsupportedOperationException("Empty list can't be averaged.")

    // measuredAverage[i] = List(sample_0[i], sample_1[i], ..., sample_n[i]).sum() / n
    val averageArray = FloatArray(size = this[0].size)
    for (vectorSample in this) {
        for (i in vectorSample.indices) {
            // Each term is divided by the list size, so the running sums end as the mean. For
            // [2,4] and [4,8] this gives [3,6].
            averageArray[i] += vectorSample[i] / size
        }
    }

    return averageArray
}

fun FloatBuffer.rewrite(operation: (FloatBuffer) -> Unit) {
    clear()
    operation(this)
    rewind()
}

fun FloatBuffer.zeroize() {
    clear()
    repeat(capacity()) { put(0.0f) }
    rewind()
}
