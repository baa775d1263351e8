/*
 * Consumes byteSize bytes from the buffer's current position and decodes them as UTF-8.
 */
package com.amazon.wellness.encryption.utils

import java.nio.ByteBuffer

fun ByteBuffer.getString(byteSize: Int): String {
    val bytes = ByteArray(byteSize)
    get(bytes)
    return String(bytes, Charsets.UTF_8)
}
