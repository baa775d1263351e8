/*
 * Does the same as the single-event operation, but the suspend block receives two metric events.
 * The block runs inside a lambda sent to the store's singleThreadedActor, and a
 * CompletableDeferred returns its result or failure to the suspended caller.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability
import kotlinx.coroutines.CompletableDeferred

/**
 * Runs [block] with the primary and secondary metric events on the store's
 * single-threaded actor and returns the block's result.
 */
private class SQLiteWriteOpInlined5(
    private val secondaryEvent: MetricEvent,
    private val primaryEventInlined: MetricEvent,
    private val storeInline: SQLiteDeviceCapabilityStore,
    private val capabilityInlined: DeviceCapability,
    private val methodNameInlined: String,
    private val continuationInlined: Any?,
    private val store: SQLiteDeviceCapabilityStore,
    private val block: suspend (events: List<MetricEvent>) -> Any?,
) {
    suspend fun run(): Any? {
        // Order is fixed: the block sees the primary event at index 0 and the secondary event at
        // index 1.
        val events = listOf(primaryEventInlined, secondaryEvent)
        val result =
            CompletableDeferred<Any?>()
        val dispatcher =
            store.singleThreadedActor
        dispatcher.send(
            suspend<Unit> {
                try {
                    val blockResult = block(events)
                    result.complete(blockResult)
                } catch (throwable: Exception) {
                    // A failed block still completes the deferred, so the caller's await rethrows
                    // the error.
                    result.completeExceptionally(throwable)
                }
            }
        )
        // Suspends until the actor-side lambda completes the deferred.
        return result.await()
    }
}
