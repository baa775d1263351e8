/*
 * Models the failures raised while reading a continuation token back from bytes; the sealed base
 * lets callers match both cases, and each message embeds the bad token as base16 hex.
 */
package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.utility.toUnsignedInt
import com.google.common.io.BaseEncoding

sealed class DownChannelContinuationTokenDeserializationException(
    message: String
) : Exception(message) {
    /**
     * The version is printed unsigned, so a byte of -1 shows as 255.
     */
    class UnsupportedTokenVersion(
        val parsedVersion: Byte,
        badToken: ByteArray
    ) : DownChannelContinuationTokenDeserializationException(
        "Unable to deserialize continuation token ${BaseEncoding.base16().encode(badToken)} because it was serialized with" +
            " an unrecognized format version: ${parsedVersion.toUnsignedInt()}"
    )

    class InsufficientTokenLength(
        val expectedMinLength: Int,
        val actual: Int,
        badToken: ByteArray
    ) : DownChannelContinuationTokenDeserializationException(
        "Unable to deserialize continuation token ${BaseEncoding.base16().encode(badToken)} because of insufficient data: " +
            "minimumExpectedLength: $expectedMinLength bytes; actualLength: $actual bytes"
    )
}
