package com.amazon.sentiment.connectivity

import java.nio.BufferOverflowException
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder

private val MESSAGE_IDENTIFIER_ENDIANNESS = ByteOrder.LITTLE_ENDIAN
private val EMPTY_TWO_BYTE_ARRAY = byteArrayOf(0x0, 0x0)

/* Segment message
 *
 * As the identifier has to fit in 6 bytes, we can only take the 6 least significant bytes.
 */

/**
 * Helper method to convert a positive segment identifier to a [ByteArray].
 */
fun convertIdentifierToByteArray(identifier: String): ByteArray =
    if (isInvalidIdentifier(identifier.toLong())) {
        throw IllegalArgumentException("Identifier: ${identifier} must be positive, aborting.")
    } else {
        try {
            ByteBuffer.allocate(Long.SIZE_BYTES)
                .order(MESSAGE_IDENTIFIER_ENDIANNESS)
                .putLong(identifier.toLong())
                .array()
                .copyOf(Long.SIZE_BYTES - EMPTY_TWO_BYTE_ARRAY.size)
        } catch (e: BufferOverflowException) {
            throw IllegalArgumentException(
                "Encountered a problem when attempting to serialize the provided segmentId: $identifier",
                e
            )
        }
    }

/**
 * Convert the message segmentId from [ByteArray] to [String]. The received [identifier] must be in
 * little endian format and contain at most 6 bytes.
 */
fun getIdentifierFromByteArray(identifier: ByteArray) =
    try {
        val inputBuffer = ByteBuffer
            .wrap(identifier)
            .order(MESSAGE_IDENTIFIER_ENDIANNESS)

        val outputBuffer = ByteBuffer
            .allocate(Long.SIZE_BYTES)
            .put(inputBuffer)
            .put(EMPTY_TWO_BYTE_ARRAY)
            .order(MESSAGE_IDENTIFIER_ENDIANNESS)

        // Absolute read at index 0 because the puts above advanced the position to the end.
        outputBuffer.getLong(0).also { if (isInvalidIdentifier(it)) {
            throw IllegalArgumentException("Identifier: ${identifier.contentToString()} (converted: $it) must be positive, aborting.")
        }}.toString()

    } catch (e: BufferUnderflowException) {
        throw IllegalArgumentException(
            "Encountered a problem when attempting to deserialize the provided ByteArray into an segmentId: ${identifier.contentToString()}",
            e
        )
    } catch (e: BufferOverflowException) {
        throw IllegalArgumentException(
            "The provided segmentId ByteArray is longer than the expected 6 bytes: ${identifier.contentToString()}",
            e
        )
    }

/**
 * An identifier is invalid if it's negative.
 */
fun isInvalidIdentifier(identifier: Long): Boolean = identifier < 0
