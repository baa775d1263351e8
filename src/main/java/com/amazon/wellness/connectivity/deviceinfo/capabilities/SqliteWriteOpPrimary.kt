/*
 * Builds a one-event list and sends the caller's block to the store's singleThreadedActor, then
 * suspends until sqliteWriteOpResult completes the deferred.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability

import kotlinx.coroutines.CompletableDeferred

internal suspend fun <T> SQLiteDeviceCapabilityStore.sqliteWriteOpPrimary(
    primaryEvent: MetricEvent,
    capability: DeviceCapability,
    methodName: String,
    block: suspend (List<MetricEvent>) -> T
): T {
    val listOfMetricEvents: List<MetricEvent> = listOf(primaryEvent)
    // The actor completes this deferred, and this caller awaits it.
    val result = CompletableDeferred<T>()
    // Runs the block on the store's single-threaded actor and waits for its outcome
    singleThreadedActor.send {
        sqliteWriteOpResult(
            result,
            listOfMetricEvents,
            block
        )
    }
    // Returns the block's value, or rethrows any Exception the block threw.
    return result.await()
}
