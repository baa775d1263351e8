package com.amazon.wellness.jack.encryption

/**
 * Converts a byte array to hexadecimal String representation.
 */
fun ByteArray.toHex(): String {
    // Masking with 0xFF keeps negative bytes as two digits, so -1 becomes "ff", not "ffffffff".
    return joinToString("") { String.format("%02x", it.toInt() and 0xFF) }
}

/**
 * Parses a hexadecimal String into its bytes.
 */
val String.hexAsByteArray: ByteArray
    get() = chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
