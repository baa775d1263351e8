/*
 * Counts the rows in the device_capabilities table that match the device's type, serial number and
 * capability value, adds that count to both metric events, and reports support when at least one
 * row exists. It reads from the helper's readable database directly and does not go through the
 * single-threaded actor.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import android.database.DatabaseUtils
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability

/**
 * Counts the stored records of [capability] for [device] and adds the count to the metric events.
 * @see [SQLiteDeviceCapabilityStore.supportsCapability]
 */
internal suspend fun SQLiteDeviceCapabilityStore.supportsCapabilityCount(
        metricEvent1: MetricEvent,
        metricEvent2: MetricEvent,
        device: CapabilityAwareDevice,
        capability: DeviceCapability) : Boolean {
    val metricEvents = listOf(metricEvent1, metricEvent2)
    scopedLogger.debug("Determining if device supports $capability")
    val db = sqliteHelper.readableDatabase
    val supportsCapabilityQuery = DeviceCapabilityStoreSQLiteContract.Queries.hasCapabilityWhereClause(
        device.deviceType,
        device.deviceSerialNumber,
        capability.value
    )
    // The count uses the where clause with its bound selection arguments.
    val numberOfRows = DatabaseUtils.queryNumEntries(
        db,
        "device_capabilities",
        supportsCapabilityQuery.sql,
        supportsCapabilityQuery.selectionArgs
    )
    metricEvents.addCounter("RecordCount", numberOfRows)
    // Zero rows gives false, while duplicate rows still give true.
    return numberOfRows > 0
}
