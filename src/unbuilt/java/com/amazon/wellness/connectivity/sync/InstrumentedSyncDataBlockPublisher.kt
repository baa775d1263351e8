package com.amazon.wellness.connectivity.sync

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.metrics.ServiceMetrics

private const val INSTRUMENTED_SYNC_DATA_BLOCK_PUBLISHER =
    "InstrumentedSyncDataBlockPublisher"

/**
 * Nests two metric events so each publish counts once in the shared "Publish" total and once under
 * its provider name; block's result is returned unchanged.
 */
internal inline fun <T> ServiceMetrics.timedSuccessRatePublish(
    syncDataBlockProvider: String,
    block: MetricEvent.() -> T
): T =
    withMetricEvent("Publish") { // Metric across all SyncDataBlockProviders
        withMetricEvent("Publish.$syncDataBlockProvider")  // Metric for a SyncDataBlockProvider
        { block() }

    }
