package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.CompletableDeferred

/**
 * Suspends until the actor has run the delete; an exception from the write is rethrown here.
 */
private suspend fun SQLiteDeviceCapabilityStore.removeAllDataWriteOp(metricEvent: MetricEvent) {
    val result = CompletableDeferred<Unit>()
    // The write itself runs on the single-threaded actor; this side waits for its outcome.
    singleThreadedActor.send {
        removeAllDataWriteOpBody(
            result = result,
            metricEvents = listOf(metricEvent)
        )
    }
    // Rethrows whatever the actor-side body passed to completeExceptionally.
    return result.await()
}
