/*
 * Clears every capability row, adds the removed count to each metric event, and sends an
 * invalidation. It settles the caller's deferred with success or the caught exception instead of
 * throwing.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapabilitiesInvalidated
import kotlinx.coroutines.CompletableDeferred

internal suspend fun SQLiteDeviceCapabilityStore.removeAllDataWriteOpBody(result: CompletableDeferred<Unit>, metricEvents: List<MetricEvent>) {
    try {
        scopedLogger.debug("Removing all data")

        val writeDB = sqliteHelper.writableDatabase

        // The where clause "1" matches every row, so delete returns the real count: twelve stored
        // rows gives 12.
        val rowsRemoved = writeDB.delete(
            "device_capabilities",
            "1",
            emptyArray()
        )

        metricEvents.addCounter("RecordCount", rowsRemoved)
        scopedLogger.debug("Cleared all capability data ($rowsRemoved rows) from the device capability table")

        // Serial number and type are both null here, since no single device is targeted.
        deviceCapabilitiesInvalidatedChannel.send(
            DeviceCapabilitiesInvalidated(null, null)
        )
        result.complete(Unit)
    } catch (e: Exception) {
        result.completeExceptionally(e)
    }
}
