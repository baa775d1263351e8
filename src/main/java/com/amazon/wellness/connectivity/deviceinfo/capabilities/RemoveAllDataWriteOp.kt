/*
 * Clears all device capability data by queueing the delete onto the store's single-threaded actor
 * and suspending until that work reports back through a CompletableDeferred. The op schedules on
 * actorStore's actor, while the queued action reads and writes through the op's public store
 * field.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability
import kotlinx.coroutines.CompletableDeferred

internal class RemoveAllDataWriteOp(
    private val secondaryEvent: MetricEvent,
    private val primaryEvent: MetricEvent,
    private val inlineStore: SQLiteDeviceCapabilityStore,
    private val inlineCapability: DeviceCapability,
    private val methodName: String,
    private val actorStore: SQLiteDeviceCapabilityStore,
    val store: SQLiteDeviceCapabilityStore
) {
    suspend operator fun invoke() {
        val eventList = listOf(primaryEvent, secondaryEvent)
        val result = CompletableDeferred<Unit>()
        actorStore.singleThreadedActor.send { RemoveAllDataWriteOpAction(result, eventList, this)() }
        // Suspends until the action completes the deferred; a failure inside the action is
        // rethrown here.
        result.await()
    }
}

private suspend fun SQLiteDeviceCapabilityStore.removeAllDataWriteOp(metricEvent: MetricEvent) {
    val result = CompletableDeferred<Unit>()
    // The write itself runs on the single-threaded actor; this side waits for its outcome.
    singleThreadedActor.send {
        removeAllDataWriteOpBody(
            result = result,
            metricEvents = listOf(metricEvent)
        )
    }
    return result.await()
}
