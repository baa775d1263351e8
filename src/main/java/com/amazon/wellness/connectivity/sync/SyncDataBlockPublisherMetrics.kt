/*
 * Service, method and metric names for the instrumented publisher's metrics: publish and close
 * calls, download latency, timeouts, and close reasons it doesn't recognize.
 */
package com.amazon.wellness.connectivity.sync

/**
 * Descriptive constants for [InstrumentedSyncDataBlockPublisher] metrics
 */
object SyncDataBlockPublisherMetrics {

    const val SERVICE_NAME = "InstrumentedSyncDataBlockPublisher"

    object MethodName {
        const val PUBLISH = "Publish"
        const val CLOSE = "Close"
    }

    object MetricName {
        const val DOWNLOAD_LATENCY = "DownloadLatency"

        const val DOWNLOAD_TIMEOUT = "DownloadTimeout"

        const val UNKNOWN_CLOSE_REASON = "UnknownCloseReason"
    }
}
