package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.CompletableDeferred

/**
 * Both metric events receive the same RecordCount counter.
 */
private suspend fun SQLiteDeviceCapabilityStore.removeDeviceWriteOp(primaryEvent: MetricEvent, secondaryEvent: MetricEvent, device: CapabilityAwareDevice) {
    val result = CompletableDeferred<Unit>()
    // The write itself runs on the single-threaded actor; this side waits for its outcome.
    singleThreadedActor.send {
        removeDeviceWriteOpBody(
            result = result,
            metricEvents = listOf(primaryEvent, secondaryEvent),
            device = device
        )
    }
    // Suspends until the actor finishes; a failure in the body is rethrown to the caller.
    return result.await()
}
