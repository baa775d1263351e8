/*
 * Names for the service and method under which the downloader's metrics are reported.
 */
package com.amazon.wellness.connectivity.sync

/**
 * Descriptive constants for [SyncDataBlockDownloader] metrics
 */
object SyncDataBlockDownloaderMetrics {

    const val SERVICE_NAME = "SyncDataBlockDownloader"

    object MethodName {
        const val DOWNLOAD = "Download"
    }
}
