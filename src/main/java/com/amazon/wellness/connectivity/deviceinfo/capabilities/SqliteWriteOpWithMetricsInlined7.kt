package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope

/**
 * Runs [block] with the given metric events on the store's single-threaded actor
 * and waits for its result.
 *
 * @param events The metric events handed to the block
 * @param block The operation to execute
 * @return Result of the block execution
 */
internal suspend inline fun <T> SQLiteDeviceCapabilityStore.sqliteReadOpWithMetrics(
    events: List<MetricEvent>,
    crossinline block: suspend (List<MetricEvent>) -> T
): T {
    val result = CompletableDeferred<T>()
    // The block runs inside the actor, so it runs one at a time with the other operations sent to
    // it; the caller only suspends until the deferred is completed.
    singleThreadedActor.send {
        try {
            result.complete(block(events))
        } catch (e: Exception) {
            // An Exception from the block is passed to the deferred, so await rethrows it to the
            // caller rather than it escaping into the actor.
            result.completeExceptionally(e)
        }
    }
    return result.await()
}

/**
 * Runs a write operation on the store's single-threaded actor with the primary metric event,
 * plus the secondary event when one is given.
 *
 * @param capability The device capability being operated on
 * @param methodName The name of the calling method
 * @param primaryEvent The primary metric event
 * @param secondaryEvent The secondary metric event, if any
 * @param block The operation to execute
 * @return Result of the block execution
 */
internal suspend inline fun <T> SQLiteDeviceCapabilityStore.sqliteWriteOpWithMetrics(
    capability: DeviceCapability,
    methodName: String,
    primaryEvent: MetricEvent,
    secondaryEvent: MetricEvent?,
    crossinline block: suspend (List<MetricEvent>) -> T
): T {
    // A null secondary event is left out, so the block gets one event instead of two.
    if (secondaryEvent == null) {
        return coroutineScope { sqliteReadOpWithMetrics(listOf(primaryEvent), block) }
    }
    return coroutineScope { sqliteReadOpWithMetrics(listOf(primaryEvent, secondaryEvent), block) }
}
