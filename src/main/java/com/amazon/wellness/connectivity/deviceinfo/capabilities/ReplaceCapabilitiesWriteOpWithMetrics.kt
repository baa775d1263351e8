/*
 * Queues a capability replacement on the store's single-threaded actor and suspends until that
 * write finishes. The removed and added metric events are passed to the write body in that order.
 * The body completes the deferred, and await either returns normally or rethrows the exception the
 * deferred was completed with.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability
import kotlinx.coroutines.CompletableDeferred

internal suspend fun SQLiteDeviceCapabilityStore.replaceCapabilitiesWriteOpWithMetrics(
    addedCapabilitiesMetricEvent: MetricEvent,
    removedCapabilitiesMetricEvent: MetricEvent,
    capabilities: Map<DeviceCapability, Boolean>,
    device: CapabilityAwareDevice
) {
    val metricEvents = listOf(removedCapabilitiesMetricEvent, addedCapabilitiesMetricEvent)
    val operationDeferred = CompletableDeferred<Unit>()
    // The write runs on the store's single-threaded actor; the caller waits for its outcome.
    singleThreadedActor.send {
        replaceCapabilitiesWriteOpBody(
            operationDeferred,
            metricEvents,
            capabilities,
            device
        )
    }
    return operationDeferred.await()
}
