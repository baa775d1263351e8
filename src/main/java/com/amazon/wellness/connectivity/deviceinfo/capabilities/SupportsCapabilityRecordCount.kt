/*
 * Counts the rows in the device_capabilities table that match this device's type, serial number
 * and capability value, hands that count to addCounter under "RecordCount" for the primary metric
 * event, and reports the capability as supported when the count is positive.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import android.database.DatabaseUtils

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability

import kotlin.coroutines.Continuation

import kotlinx.coroutines.CoroutineScope

// Checks for a device capability.  Uses a quick SQL row-count query to check and
// directly return if a particular capability is supported.  Records the count metric.
class SupportsCapabilityRecordCount(private val primaryEvent: MetricEvent, private val storeInline: SQLiteDeviceCapabilityStore, private val capabilityInlined: DeviceCapability, private val methodNameInlined: String, private val continuationInlined: Continuation<*>, private val store: SQLiteDeviceCapabilityStore, private val capability: DeviceCapability, private val device: CapabilityAwareDevice) {
    /**
     * Wraps the single event in a list because addCounter takes a list of events.
     */
    private val metricEvents = listOf(primaryEvent)

    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        store.scopedLogger.debug("Determining if device supports $capability")
        val sqlHelper = store.sqliteHelper
        val db = sqlHelper.readableDatabase
        val queryWithSelection = DeviceCapabilityStoreSQLiteContract.Queries.hasCapabilityWhereClause(device.deviceType, device.deviceSerialNumber, capability.value)
        // queryNumEntries returns only the row count, without fetching any rows, and binds
        // selectionArgs into the where clause's placeholders.
        val rowCount = DatabaseUtils.queryNumEntries(db, "device_capabilities", queryWithSelection.sql, queryWithSelection.selectionArgs)

        addCounter(metricEvents, "RecordCount", rowCount)

        // Duplicate rows still count as support: a count of 0 gives false, while 1 or 2 gives
        // true.
        return rowCount > 0
    }
}
