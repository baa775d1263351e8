/*
 * Request for one ingestion call, carrying uploader context, encoded data, last sync metadata and
 * subscriptions, all nullable.
 */
package com.amazon.wellness.connectivity.fitnessData

data class IngestionRequest(
        val uploaderContext: UploaderContext?,
        val encodedIngestionData: List<DownloaderQueueOutput.EncodedIngestionData>?,
        val lastSyncMetadata: String?,
        val downChannelSubscriptions: List<DownChannelSubscription>?
)
