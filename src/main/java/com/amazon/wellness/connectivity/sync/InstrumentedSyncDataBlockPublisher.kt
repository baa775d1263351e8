package com.amazon.wellness.connectivity.sync

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.utility.CloseableState
import com.amazon.wellness.connectivity.utility.SingleThreadedActor
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope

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

/**
 * Hands the blocks of one [SyncDataBlockProvider] to the uploader until the provider closes it,
 * recording how long the provider took to finish and why it closed. Publishing and closing run one
 * at a time, in the order they were called.
 */
class InstrumentedSyncDataBlockPublisher(
    internal val syncDataBlockProviderName: String,
    internal val syncDataBlockUploader: SyncDataBlockUploader,
    logger: Logger,
    metrics: Metrics,
    internal val timeSupplier: () -> Long = InstrumentedSyncDataBlockPublisherTimeSupplier,
) : SyncDataBlockPublisher {
    internal val logger = ScopedLogger(logger, "Sync", INSTRUMENTED_SYNC_DATA_BLOCK_PUBLISHER)
    internal val metrics = ServiceMetrics(metrics, SyncDataBlockPublisherMetrics.SERVICE_NAME)

    /**
     * When the publisher was created, i.e. when its provider was asked for blocks.
     */
    internal val timeRequested: Long = timeSupplier()

    internal var availabilityState: CloseableState = CloseableState.Open

    private val actor = SingleThreadedActor(GlobalScope)

    override suspend fun publish(syncDataBlock: SyncDataBlock) {
        val result = CompletableDeferred<Unit>()
        metrics.timedSuccessRatePublish(syncDataBlockProviderName) {
            actor.singleThreadedActor.send { publishTimedSuccessRate(result, syncDataBlock) }
            result.await()
        }
    }

    override suspend fun close(reason: Exception) {
        val result = CompletableDeferred<Unit>()
        actor.singleThreadedActor.send { closeWithReason(result, reason) }
        result.await()
    }
}
