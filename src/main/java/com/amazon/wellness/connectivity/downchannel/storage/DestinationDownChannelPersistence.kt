package com.amazon.wellness.connectivity.downchannel.storage

/**
 * A persistence specifically designed for the downchannel.
 */
interface DestinationDownChannelPersistence : DestinationDownChannelCache {

    /**
     * A special delete data that is designed for the deletion event on a per domain basis
     */
    @Throws(DownChannelDataStoreException.DataStoreIOException::class)
    suspend fun deleteData(personId: String, domain: String)

    /**
     * Put data to persistence
     */
    @Throws(
        DownChannelDataStoreException.InvalidStoreStateException::class,
        DownChannelDataStoreException.DataStoreIOException::class,
    )
    /**
     * A map holds one payload per domain, so each domain appears at most once in a call.
     */
    suspend fun putData(
        personId: String,
        traceId: String,
        deviceSyncDetails: SyncDetails?,
        domainPayloads: Map<String, DownChannelPayload>
    )
}
