/*
 * Runs a download across all providers at once: each gets a fresh publisher bound to the shared
 * uploader, publishes under a per-provider time limit, and then has its publisher closed with a
 * reason that records how it ended. The whole run is timed under the "Download" metric and wrapped
 * in the actor's doLinearly block. It then waits on every provider's coroutine, so one slow or
 * failing provider does not stop the others.
 */
package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.platform.metrics.Metrics
import java.util.concurrent.TimeUnit
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.utility.SingleThreadedActor
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

private const val SYNC_DATA_BLOCK_DOWNLOADER = "SyncDataBlockDownloader"

/**
 * Default per-provider limit: 10 seconds becomes 10,000 ms, the unit withTimeout takes.
 */
internal val DOWNLOAD_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10)

/**
 * Default value for instantiatePublisher; callers can pass any function with the same four
 * parameters instead.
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

class SyncDataBlockDownloader(
        private val syncDataBlockProviders: List<SyncDataBlockProvider>,
        private val syncDataBlockUploader: SyncDataBlockUploader,
        private val instantiatePublisher: (
                syncDataBlockProviderName: String,
                syncDataBlockUploader: SyncDataBlockUploader,
                logger: Logger,
                coreMetrics: Metrics
        ) -> SyncDataBlockPublisher = ::createPublisherInstance,
        private val downloadTimeoutDuration: Long = DOWNLOAD_TIMEOUT_MS,
        private val delegateLogger: Logger,
        private val coreMetrics: Metrics
) {
    private val logger: PlainLogger = ScopedLogger(
            delegate = delegateLogger,
            scopeTag = "Sync",
            scopePrefix = "SyncDataBlockDownloader"
    )
    private val metrics = ServiceMetrics(coreMetrics, "SyncDataBlockDownloader")
    private val singleThreadedActor = SingleThreadedActor(GlobalScope)

    suspend fun download() {
        metrics.preciselyDecorate("Download") {
            singleThreadedActor.doLinearly {
                // Each provider gets its own job, launched in GlobalScope rather than as a child
                // of the calling coroutine.
                val jobs = syncDataBlockProviders.map { syncDataBlockProvider ->
                    GlobalScope.launch {
                        // Built inside the job, so each provider has its own publisher, named
                        // after that provider and closed separately.
                        val publisher = instantiatePublisher(syncDataBlockProvider.syncDataBlockProviderName, syncDataBlockUploader, delegateLogger, coreMetrics)
                        try {
                            // After downloadTimeoutDuration ms this throws
                            // TimeoutCancellationException. That catch must stay ahead of the
                            // generic Exception catch, because TimeoutCancellationException is
                            // itself an Exception.
                            withTimeout(downloadTimeoutDuration) {
                                syncDataBlockProvider.publishSyncDataBlocks(publisher)
                                // Reached only when the provider returns without throwing inside
                                // the limit.
                                publisher.close(ClosedPublisherReason.NoMoreSyncDataBlocks)
                            }
                        } catch (exception: TimeoutCancellationException) {
                            // A provider that runs past the timeout gets its publisher closed with the Timeout reason
                            publisher.close(ClosedPublisherReason.Timeout)
                        } catch (exception: Exception) {
                            // A provider that fails while publishing sends no more blocks, so its publisher
                            // is closed and the failure stays inside this coroutine.
                            publisher.close(ClosedPublisherReason.NoMoreSyncDataBlocks)
                        }
                    }
                }

                // Suspends until every job is done; each job catches its own exceptions, so a
                // provider failure does not make this call throw.
                jobs.joinAll()
            }
        }
    }

}
