/*
 * Holds one stored row decoded into trace id, domain, sync details, payload and timestamps.
 */
package com.amazon.wellness.connectivity.downchannel.storage

data class DownChannelRecord(
    val traceId: String?,
    val domain: String?,
    val originalSyncDetails: SyncDetails?,
    val payload: DownChannelPayload?,
    val creationTimeMillis: Long,
    val lastUpdatedTimeMillis: Long,
)
