package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.connectivity.utility.Closeable

/**
 * Provides interface for publishing and closing the session for the current
 * data ingestion action.
 */
interface SyncDataBlockPublisher : Closeable {

    /**
     * Suspends until the data block is published.
     *
     * @param syncDataBlock [SyncDataBlock] that will be uploaded.
     * @throws PublishSyncDataBlocksException if there was an error during publication.
     */
    @Throws(PublishSyncDataBlocksException::class)
    suspend fun publish(syncDataBlock: SyncDataBlock)
}
