package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.CompletableDeferred

/**
 * Sends the [block] to the store's single-threaded actor, passing it a list holding the provided
 * [metricEvent], and awaits its result.
 */
internal suspend fun SQLiteDeviceCapabilityStore.sqliteWriteOpWithMetricsSingleEvent(
        metricEvent: MetricEvent,
        block: suspend (metricEvents: List<MetricEvent>) -> Any?) : Any? {
    val metricEvents = listOf(metricEvent)
    // The deferred is the only way the result or exception comes back out of the actor's coroutine
    // to this caller.
    val result: CompletableDeferred<Any?> = CompletableDeferred()

    val message = writeOpResultAction(result, block, metricEvents)
    singleThreadedActor.send(message)
    // Suspends until the actor has run the block; an exception from the block is rethrown here.
    return result.await()
}
