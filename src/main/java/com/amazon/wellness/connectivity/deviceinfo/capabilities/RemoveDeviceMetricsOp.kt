/*
 * Hands a device-removal write to the store's single-threaded actor and suspends the caller until
 * that write settles a shared deferred, passing the primary metric event along as the write's only
 * event.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletableDeferred

class RemoveDeviceMetricsOp(
    val primaryEvent: MetricEvent,
    val capability: DeviceCapability,
    val methodName: String,
    val continuation: Continuation<*>?,
    val inlineStore: SQLiteDeviceCapabilityStore,
    val storeForActor: SQLiteDeviceCapabilityStore,
    private val store: SQLiteDeviceCapabilityStore,
    private val device: CapabilityAwareDevice,
) {
    /**
     * The deferred made here is given to the write op, so await returns or throws with whatever
     * outcome that op sets on it.
     */
    suspend fun invoke(): Unit =
        CompletableDeferred<Unit>().also { result ->
            storeForActor.singleThreadedActor.send {
                RemoveDeviceWriteOp(
                    result,
                    metricEvents = listOf(primaryEvent),
                    store = store,
                    device = device,
                )()
            }
        }.await()
}
