/*
 * Reads all the last synced records for a person from one destination as a list, which may be
 * null.
 */
package com.amazon.wellness.connectivity.downchannel.storage

interface DestinationDownChannelCache {
    @Throws(
        DownChannelDataStoreException.DataStoreIOException::class,
        DownChannelDataStoreException.InvalidStoreStateException::class,
    )
    suspend fun getLastSyncedData(personId: String): List<DownChannelRecord>?
    val destination: Destination
}
