/*
 * Runs a caller's suspend block on a one-element list holding the primary metric event. The work
 * is handed to the store's singleThreadedActor, and the caller suspends until a
 * CompletableDeferred carries back the block's value or exception.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability
import kotlinx.coroutines.CompletableDeferred

/**
 * Runs [block] with the primary metric event on the store's single-threaded actor
 * and returns the block's result.
 */
private class SQLiteWriteOpInlined4(
    private val primaryEvent: MetricEvent,
    private val storeInline: SQLiteDeviceCapabilityStore,
    private val capabilityInlined: DeviceCapability,
    private val methodNameInlined: String,
    private val continuationInlined: Any?,
    private val store: SQLiteDeviceCapabilityStore,
    private val block: suspend (events: List<MetricEvent>) -> Any?,
) {
    suspend fun run(): Any? {
        val events = listOf(primaryEvent)
        // This deferred links the two sides: the lambda sent to the actor completes it, and the
        // caller resumes from it.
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
                    // Completing exceptionally makes await rethrow the block's Exception in the
                    // caller's coroutine.
                    result.completeExceptionally(throwable)
                }
            }
        )
        return result.await()
    }
}
