package com.amazon.wellness.connectivity.sync

/**
 * Tasked with publishing available data for data ingestion
 */
interface SyncDataBlockProvider {
    /**
     * Name of the [SyncDataBlockProvider] that published [SyncDataBlock]s.
     */
    val syncDataBlockProviderName: String

    /**
     * This method is responsible for calling [SyncDataBlockPublisher].close() once it has
     * no more data to publish. Not calling [SyncDataBlockPublisher].close() can result in undefined
     * behavior.
     * @param publisher Instance of SyncDataBlockPublisher used to handle the uploading of data blocks
     */
    suspend fun publishSyncDataBlocks(publisher: SyncDataBlockPublisher)
}
