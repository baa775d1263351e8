package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.platform.metrics.Metrics

import java.util.concurrent.TimeUnit

private const val SYNC_DATA_BLOCK_DOWNLOADER = "SyncDataBlockDownloader"

/**
 * Ten seconds expressed in milliseconds, which is 10_000.
 */
internal val DOWNLOAD_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10)

/**
 * The returned publisher tags its metrics with syncDataBlockProviderName and hands each block to
 * syncDataBlockUploader.
 */
internal fun createPublisherInstance(
    syncDataBlockProviderName: String,
    syncDataBlockUploader: SyncDataBlockUploader,
    logger: Logger,
    metrics: Metrics,
) = InstrumentedSyncDataBlockPublisher(
    syncDataBlockProviderName = syncDataBlockProviderName,
    syncDataBlockUploader = syncDataBlockUploader,
    logger = logger,
    metrics = metrics
)
