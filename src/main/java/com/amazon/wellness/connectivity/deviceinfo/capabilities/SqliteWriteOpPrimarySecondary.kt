/*
 * Works like sqliteWriteOpPrimary but gives the block two events, primary then secondary; the
 * block runs on singleThreadedActor while the caller suspends on the deferred result.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability

import kotlinx.coroutines.CompletableDeferred

internal suspend fun <T> SQLiteDeviceCapabilityStore.sqliteWriteOpPrimarySecondary(
    primaryEvent: MetricEvent,
    secondaryEvent: MetricEvent,
    capability: DeviceCapability,
    methodName: String,
    block: suspend (List<MetricEvent>) -> T
): T {
    // Order is fixed: the primary event is at index 0 and the secondary event at index 1.
    val listOfMetricEvents: List<MetricEvent> = listOf(primaryEvent, secondaryEvent)
    val result = CompletableDeferred<T>()
    // Runs the block on the store's single-threaded actor and waits for its outcome
    singleThreadedActor.send {
        sqliteWriteOpResult(
            result,
            listOfMetricEvents,
            block
        )
    }
    return result.await()
}
