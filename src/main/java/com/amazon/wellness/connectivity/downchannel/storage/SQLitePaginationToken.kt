/*
 * Packs a trace id and a set of queried domain names into an opaque byte token, and unpacks it
 * again. The layout is one version byte, the UUID's two longs, then a bitmask in which bit n marks
 * the domain whose ordinal is n. Both directions must use the same domain-to-ordinal map.
 */
package com.amazon.wellness.connectivity.downchannel.storage

import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.BitSet
import java.util.UUID

internal data class SQLitePaginationToken(val traceId: String, val queriedDomains: Set<String>) {
    companion object {
        private const val VERSION: Byte = 1

        // This can contain up to 120 domains
        private const val MAX_BITMASK_LENGTH_BYTES = 15

        fun fromPaginationToken(token: DownChannelDataStore.PaginationToken, domainOrdinalMap: Map<String, Byte>): SQLitePaginationToken? {
            val buffer = ByteBuffer.wrap(token.value)

            // Ensure the version byte and traceId are present
            if (buffer.remaining() < 1 + 2 * Long.SIZE_BYTES) {
                return null
            }

            // Parse VERSION byte
            val version = buffer.get()
            if (version != VERSION) {
                return null
            }

            // Parse traceId uuid
            val msb = buffer.getLong()
            val lsb = buffer.getLong()
            val uuid = UUID(msb, lsb)

            // Parse queriedDomains bitmask
            val bitSet = BitSet.valueOf(buffer)
            // For example, mask byte 0x09 selects the domains with ordinals 0 and 3; map entries
            // whose bits are clear are dropped.
            val queriedDomains = domainOrdinalMap.entries.filter { (_, ordinal) -> bitSet[ordinal.toInt()] }.map { (name, _) -> name }.toSet()

            return SQLitePaginationToken(uuid.toString(), queriedDomains)
        }
    }

    fun toPaginationToken(domainOrdinalMap: Map<String, Byte>): DownChannelDataStore.PaginationToken {
        // 1 + 16 + 15 = 32 bytes of capacity.
        val buffer = ByteBuffer.allocate(1 + 2 * Long.SIZE_BYTES + MAX_BITMASK_LENGTH_BYTES)
        buffer.put(VERSION)

        // Add traceId uuid
        val uuid = UUID.fromString(traceId)
        buffer.putLong(uuid.mostSignificantBits)
        buffer.putLong(uuid.leastSignificantBits)

        // Add queriedDomains as bitmask
        val bitSet = BitSet(8 * MAX_BITMASK_LENGTH_BYTES)
        for (domain in queriedDomains) {
            // Domains absent from the map are silently left out of the token.
            val ordinal = domainOrdinalMap[domain] ?: continue
            bitSet.set(ordinal.toInt())
        }
        // Trailing zero bytes are trimmed, so an empty set gives a 17-byte token.
        bitSet.toByteArray().forEach { buffer.put(it) }
        (buffer as Buffer).flip()

        val paginationBuffer = ByteArray(buffer.remaining())
        buffer.get(paginationBuffer)

        return DownChannelDataStore.PaginationToken(paginationBuffer)
    }
}
