package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.CompletableDeferred

/**
 * Wraps one capability replacement so callers can await it while the write itself runs only on the
 * store's actor.
 */
class ReplaceCapabilitiesWriteOp(
    private val primaryEvent: MetricEvent,
    private val store: SQLiteDeviceCapabilityStore,
    private val device: CapabilityAwareDevice,
    private val capabilities: Map<*, *>
) {
    /**
     * Queues the write on the store's single-threaded actor and suspends until
     * the actor has run it, returning its result.
     */
    suspend operator fun invoke(): Any? {
        val events = listOf(primaryEvent)
        val deferred = CompletableDeferred<Any?>()
        store.singleThreadedActor.send {
            try {
                // Any exception is passed to the deferred, so await rethrows it instead of hanging
                // the caller.
                deferred.complete(store.writeCapabilities(device, capabilities, events))
            } catch (t: Throwable) {
                deferred.completeExceptionally(t)
            }
        }
        return deferred.await()
    }
}
