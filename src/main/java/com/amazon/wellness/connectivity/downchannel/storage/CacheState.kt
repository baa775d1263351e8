/*
 * Holds what the cache knows for one person: either no data, or records plus the trace id that
 * delivered them.
 */
package com.amazon.wellness.connectivity.downchannel.storage

/**
 * Internal state of the [Cache].
 */
sealed class CacheState(open val personId: String?) {
    data class NoData(override val personId: String?) : CacheState(personId = personId)
    data class Data(
        override val personId: String?,
        val traceId: String?,
        val records: List<DownChannelRecord>,
    ) : CacheState(personId = personId)
}
