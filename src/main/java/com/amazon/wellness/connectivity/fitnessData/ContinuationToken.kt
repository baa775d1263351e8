package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.connectivity.utility.toUnsignedInt

val INITIAL_CONTINUATION_TOKEN: ByteArray? = null

/**
 * Reads the bytes least significant first, so byte 0 is the low byte: [0x01, 0x02] gives 0x0201 =
 * 513. A null token gives 0.
 */
fun ByteArray?.value(): Long {
    return this?.reversed()?.fold(0L) { acc, byte ->
        (acc shl 8).plus(byte.toUnsignedInt())
    } ?: 0
}

/**
 * Compares continuation tokens, treating null as equal to null
 */
fun ByteArray?.equalTo(other: ByteArray?): Boolean {
    return when {
        // Either both are null, or
        other == null -> this == null
        // only this one is null, or
        this == null -> false
        // both have the same byte at every index
        else -> this.contentEquals(other)
    }
}

/**
 * Writes low byte first, the reverse of value(): 513 gives [0x01, 0x02, 0, 0, 0, 0, 0, 0].
 */
fun Long.toContinuationToken(): ByteArray {
    // A long has 8 bytes
    val bytes = ByteArray(8)
    var snapshotValue = this
    for (index in 0..7) {
        // [index] 0 1 2 ...
        // offset  0 8 16 ...
        // take the lowest byte, then shift it off so the next byte is accessible
        bytes[index] = (snapshotValue and 0xff).toByte()
        // An arithmetic shift, so a negative value fills the high bytes with 0xff.
        snapshotValue = snapshotValue shr 8
    }
    return bytes
}
