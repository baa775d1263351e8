/*
 * Supplies a sync uploader whose publish hands back a Deferred for the caller to await rather than
 * finishing within the call. It wraps the given logger and metrics in a logger scoped to "Sync"
 * and a ServiceMetrics under the SyncUploader service name.
 */
package com.amazon.wellness.connectivity.sync

import com.amazon.halo.ingestion.schema.grpc.DataBlockType
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.coroutines.UnmodifiableDeferred
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class SyncUploaderActor(logger: Logger, metrics: Metrics) {
    private val logger: PlainLogger = ScopedLogger(logger, "Sync", "SyncUploaderActor")
    /**
     * Using SyncUploaderMetrics.SERVICE_NAME files this class's metrics under the same service as
     * SyncUploader's.
     */
    private val metrics = ServiceMetrics(metrics, SyncUploaderMetrics.SERVICE_NAME)

    suspend fun publish(syncDataBlock: SyncDataBlock): Deferred<Unit> {
        // A new CompletableDeferred is made on each call, so every published block gets its own
        // result handle.
        val deferred = CompletableDeferred<Unit>()
        return UnmodifiableDeferred(deferred)
    }

    suspend fun close(dataBlockType: DataBlockType) {
    }
}
