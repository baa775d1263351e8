package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.utility.toUnsignedInt
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.BitSet
import java.util.LinkedHashMap
import java.util.UUID

/**
 * Internal representation of a continuation token.
 *
 * This class is responsible for (de)serializing itself to and from its wire representation.
 *
 * Serialization Format:
 * VERSION_1 :
 *  (byte) format version
 *  (long) mostSignificantBits extracted from the uuid trace_id
 *  (long) leastSignificantBits extracted from the uuid trace_id
 *  (byte[]) serialized BitSet of queried domains, where each bit index represents the domain's
 *           ordinal value in the supplied domain ordinal map
 */
internal data class DownChannelContinuationToken(
    val traceId: UUID,
    val queriedDomains: Set<String>
) {
    constructor(
        traceId: String,
        queriedDomains: Set<String>
    ) : this(
        UUID.fromString(traceId),
        queriedDomains
    )

    companion object {
        private const val CURRENT_VERSION: Byte = 1

        /**
         * Maximum length in bytes of the serialized domain bitmask, assuming CURRENT_VERSION.
         */
        private const val MAX_BITMASK_LENGTH_BYTES = 15

        private const val MAX_CONTINUATION_TOKEN_LENGTH_BYTES = 32

        @Throws(
            DownChannelContinuationTokenDeserializationException.InsufficientTokenLength::class,
            DownChannelContinuationTokenDeserializationException.UnsupportedTokenVersion::class
        )
        fun fromWireType(
            serializedToken: ByteArray,
            domainOrdinalMap: Map<String, Byte>
        ): DownChannelContinuationToken {
            val buffer = ByteBuffer.wrap(serializedToken)

            // version, then UUID
            val minimumExpectedLength = 17
            // 17 bytes are the version byte plus two 8-byte longs of the UUID; the bitmask may be
            // empty, since a BitSet with no bits set serializes to zero bytes.
            if (buffer.remaining() < minimumExpectedLength) {
                throw DownChannelContinuationTokenDeserializationException.InsufficientTokenLength(
                    minimumExpectedLength,
                    buffer.remaining(),
                    serializedToken
                )
            }

            val parsedVersion = buffer.get()
            if (CURRENT_VERSION != parsedVersion) {
                throw DownChannelContinuationTokenDeserializationException.UnsupportedTokenVersion(
                    parsedVersion,
                    serializedToken
                )
            }

            // Reads most significant bits first, matching the order written in toWireType.
            val traceId = UUID(buffer.long, buffer.long)

            // Reads every remaining byte as little-endian bits, so bit n of the mask is byte n/8,
            // bit n%8. Trailing bytes past the last set bit are never written, so any length up to
            // the end is accepted.
            val bitMask = BitSet.valueOf(buffer)

            // Only domains present in domainOrdinalMap can come back; set bits with no matching
            // ordinal are dropped, so both sides must share the same ordinal map.
            val queriedDomains = domainOrdinalMap
                .filter { bitMask[it.value.toUnsignedInt()] }
                .keys

            return DownChannelContinuationToken(traceId, queriedDomains)
        }
    }

    fun toWireType(domainOrdinalMap: Map<String, Byte>): ByteArray {
        val buffer: ByteBuffer = ByteBuffer.allocate(MAX_CONTINUATION_TOKEN_LENGTH_BYTES)

        buffer.put(CURRENT_VERSION)
        buffer.putLong(traceId.mostSignificantBits)
        buffer.putLong(traceId.leastSignificantBits)

        // 15 bytes of mask give ordinals 0..119; with 17 header bytes that is 32, the buffer size.
        val bitSet = BitSet(MAX_BITMASK_LENGTH_BYTES * 8)
        queriedDomains.forEach {
            // Domains missing from the map are skipped without error; ordinals are read unsigned,
            // so a byte of -1 becomes 255 and is then dropped by the range check.
            domainOrdinalMap[it]?.toUnsignedInt()?.let { ordinal ->
                // Ordinals outside the bitmask are skipped, since a larger BitSet would not fit the buffer.
                if (ordinal in (0 until MAX_BITMASK_LENGTH_BYTES * 8)) {
                    bitSet.set(ordinal)
                }
            }
        }
        // toByteArray omits trailing zero bytes, so the token shrinks when high ordinals are
        // unset. For example, only ordinal 3 set gives one byte 0x08 and an 18-byte token.
        buffer.put(bitSet.toByteArray())

        (buffer as Buffer).flip()
        // The copy is trimmed to the bytes actually written, not the full 32.
        val result = ByteArray(buffer.remaining())
        buffer.get(result)
        return result
    }
}
