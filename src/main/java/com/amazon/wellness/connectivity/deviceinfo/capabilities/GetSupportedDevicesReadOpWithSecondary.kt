/*
 * Performs the same capability device read as the single-event version, but hands both the primary
 * and secondary metric events to the RecordCount counter; the query, cursor handling and returned
 * set are identical.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability

internal class GetSupportedDevicesReadOpWithSecondary(
    private val secondaryEvent: MetricEvent,
    private val primaryEvent: MetricEvent,
    private val inlineStore: SQLiteDeviceCapabilityStore,
    private val inlineCapability: DeviceCapability,
    private val methodName: String,
    private val store: SQLiteDeviceCapabilityStore,
    private val capability: DeviceCapability
) {
    operator fun invoke(): Set<CapabilityAwareDevice> {
        val eventList = listOf(primaryEvent, secondaryEvent)
        store.scopedLogger.debug("Getting devices for $capability")
        val query = DeviceCapabilityStoreSQLiteContract.Queries.getDevices(capability.value)
        val result = mutableSetOf<CapabilityAwareDevice>()

        // The use block closes the cursor even when asDevice throws partway through the rows.
        store.sqliteHelper.readableDatabase.rawQuery(query.sql, query.selectionArgs).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    // Each row is added to a set, so duplicate devices from the query collapse
                    // into one entry.
                    result += store.asDevice(cursor)
                } while (cursor.moveToNext())
            }
        }

        eventList.addCounter("RecordCount", result.size)
        store.scopedLogger.debug("${result.size} devices available for capability: ${capability.value}")
        return result
    }
}
