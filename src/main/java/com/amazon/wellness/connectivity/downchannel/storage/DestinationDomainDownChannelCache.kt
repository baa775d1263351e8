/*
 * Reads the last synced record for a person from one destination, returning a single record or
 * null.
 */
package com.amazon.wellness.connectivity.downchannel.storage

interface DestinationDomainDownChannelCache {
    @Throws(
        DownChannelDataStoreException.DataStoreIOException::class,
        DownChannelDataStoreException.InvalidStoreStateException::class,
    )
    suspend fun getLastSyncedData(personId: String): DownChannelRecord?
    val destination: Destination
}
