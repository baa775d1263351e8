package com.amazon.wellness.jack.encryption

import java.nio.MappedByteBuffer

/**
 * Holds a [MappedByteBuffer] together with its length.
 */
data class ByteBufferResult(val byteBuffer: MappedByteBuffer, val length: Long)
