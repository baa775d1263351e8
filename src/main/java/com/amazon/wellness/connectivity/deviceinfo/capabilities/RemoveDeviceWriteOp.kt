/*
 * Deletes one device's capability rows, adds the removed count to the metric events, and sends a
 * per-device invalidation. The private extension hands removeDeviceWriteOpBody to the
 * single-threaded actor and suspends until the shared deferred settles. RemoveDeviceWriteOp
 * performs the same steps when invoked and reports through the deferred it was built with.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.CompletableDeferred
import com.amazon.wellness.connectivity.DeviceCapabilitiesInvalidated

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
    // await rethrows any exception the body passed to completeExceptionally, so a failed delete or
    // send surfaces to this caller.
    return result.await()
}

class RemoveDeviceWriteOp(
    private val result: CompletableDeferred<Unit>,
    private val metricEvents: List<MetricEvent>,
    private val store: SQLiteDeviceCapabilityStore,
    private val device: CapabilityAwareDevice,
) {
    /**
     * No Exception escapes here; success or the caught exception is written into result, which its
     * holder must await.
     */
    suspend operator fun invoke() {
        try {
            store.scopedLogger.debug("Removing device")

            // The device's type and serial number become a where clause plus selection arguments,
            // passed to delete unchanged.
            val deleteSQL =
                DeviceCapabilityStoreSQLiteContract.Queries.deleteByDeviceWhereClause(
                    device.deviceType,
                    device.deviceSerialNumber,
                )
            val deleteCount =
                store.sqliteHelper.writableDatabase.delete(
                    "device_capabilities",
                    deleteSQL.sql,
                    deleteSQL.selectionArgs,
                )
            addCounter(
                metricEvents = metricEvents,
                name = "RecordCount",
                count = deleteCount,
            )

            store.scopedLogger.debug("Removed $deleteCount rows from the device capability table")

            store.deviceCapabilitiesInvalidatedChannel
                .send(
                    DeviceCapabilitiesInvalidated(
                        deviceSerialNumber = device.deviceSerialNumber,
                        deviceType = device.deviceType,
                    ),
                )
            // Completed only after send returns, so an awaiter resumes only once the channel has
            // accepted the invalidation.
            result.complete(Unit)
        } catch (e: Exception) {
            result.completeExceptionally(e)
        }
    }
}
