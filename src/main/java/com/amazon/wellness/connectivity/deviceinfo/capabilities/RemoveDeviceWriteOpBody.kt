/*
 * Deletes one device's capability rows and counts them into each metric event. It then emits an
 * invalidation carrying that device's serial number and type, and settles the given deferred with
 * success or the caught exception.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapabilitiesInvalidated
import kotlinx.coroutines.CompletableDeferred

internal suspend fun SQLiteDeviceCapabilityStore.removeDeviceWriteOpBody(result: CompletableDeferred<Unit>, metricEvents: List<MetricEvent>, device: CapabilityAwareDevice) {
    try {
        scopedLogger.debug("Removing device")

        val writeDB = sqliteHelper.writableDatabase

        // run only scopes the call on Queries; the result supplies both the SQL text and its bound
        // arguments.
        val whereClause = DeviceCapabilityStoreSQLiteContract.Queries.run {
            deleteByDeviceWhereClause(
                device.deviceType,
                device.deviceSerialNumber
            )
        }

        val rowsRemoved = writeDB.delete(
            "device_capabilities",
            whereClause.sql,
            whereClause.selectionArgs
        )

        metricEvents.addCounter("RecordCount", rowsRemoved)
        scopedLogger.debug("Removed $rowsRemoved rows from the device capability table")

        deviceCapabilitiesInvalidatedChannel.send(
            DeviceCapabilitiesInvalidated(device.deviceSerialNumber, device.deviceType)
        )
        // If delete or send throws, this line is skipped and the catch fails the deferred instead.
        result.complete(Unit)
    } catch (e: Exception) {
        result.completeExceptionally(e)
    }
}
