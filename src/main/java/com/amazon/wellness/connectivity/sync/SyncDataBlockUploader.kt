package com.amazon.wellness.connectivity.sync

/**
 * Provides interface for uploading data blocks.
 */
interface SyncDataBlockUploader {

    /**
     * Suspends until successfully uploaded.
     *
     * @param syncDataBlock [SyncDataBlock] that will be uploaded.
     */
    suspend fun publish(syncDataBlock: SyncDataBlock)
}
