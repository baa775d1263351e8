package com.amazon.wellness.connectivity.utility

import com.amazon.alexa.accessory.internal.util.RedactionUtil
import com.amazon.alexa.accessory.io.Source
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

fun Source.readAllData(): ByteArray {
    ByteArrayOutputStream().use {
        val buffer = ByteArray(SOURCE_DATA_READ_SIZE)
        var len: Int
        do {
            // A return of zero or less, including -1 at end of stream, ends the loop.
            len = read(buffer, 0, SOURCE_DATA_READ_SIZE)
            if (len > 0) {
                it.write(buffer, 0, len)
            }
        } while (len > 0)
        it.flush()
        return it.toByteArray()
    }
}

/**
 * For example, 1 becomes [1, 0, 0, 0].
 */
fun Int.littleEndianArray(): ByteArray =
    ByteBuffer
        .allocate(4)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putInt(this)
        .array()

// to make sure when the code is modified, it always errors in case when checks are missed
val <T> T.exhaustive: T
    get() = this

/**
 * An accessory's name as it may be written into logs and messages: redacted, since it can carry
 * the customer's name. Callable on whatever names the accessory, or on nothing in particular.
 */
fun Any?.accessoryRedactedName(): String = RedactionUtil.redact()

@Suppress("ConstPropertyName")
const val SOURCE_DATA_READ_SIZE = 1024
private const val MASK_LOWER_32_BITS: Long = 0xFFFFFFFF
private const val MASK_LOWER_8_BITS = 0xFF


/**
 * Masking drops sign extension, so byte -1 becomes 255 rather than -1.
 */
fun Byte.toUnsignedInt() = this.toInt() and MASK_LOWER_8_BITS
/**
 * Int -1 becomes 4294967295.
 */
fun Int.toUnsignedLong() = this.toLong() and MASK_LOWER_32_BITS
