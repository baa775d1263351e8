package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.CompletableDeferred

/**
 * Helper function to set up what we should do when the actor processes our message.
 * @see [SQLiteDeviceCapabilityStore]
 */
internal fun SQLiteDeviceCapabilityStore.writeOpResultAction(
        result: CompletableDeferred<Any?>,
        block: suspend (metricEvents: List<MetricEvent>) -> Any?,
        metricEvents: List<MetricEvent>
): suspend () -> Unit {
    return {
        try {
            // The block runs inside the actor, so writes never overlap; its return value,
            // including null, completes the deferred.
            result.complete(block(metricEvents))
        } catch (e: Exception) {
            // Catching here keeps the actor alive after a failed write and hands the failure to
            // the awaiting caller.
            result.completeExceptionally(e)
        }
    }
}
