package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.CompletableDeferred

/**
 * Sends the [block] to the store's single-threaded actor, passing it a list holding the provided
 * [metricEvent1] and [metricEvent2], and awaits its result.
 */
internal suspend fun SQLiteDeviceCapabilityStore.sqliteWriteOpWithMetricsTwoEvents(
        metricEvent1: MetricEvent,
        metricEvent2: MetricEvent,
        block: suspend (metricEvents: List<MetricEvent>) -> Any?) : Any? {
    val metricEvents = listOf(metricEvent1, metricEvent2)
    // Completed by the actor once the block has run over both events, in the order given.
    val result: CompletableDeferred<Any?> = CompletableDeferred()

    val message = writeOpResultAction(result, block, metricEvents)
    // Sending suspends if the actor's mailbox is full, so callers queue behind earlier writes.
    singleThreadedActor.send(message)
    return result.await()
}
