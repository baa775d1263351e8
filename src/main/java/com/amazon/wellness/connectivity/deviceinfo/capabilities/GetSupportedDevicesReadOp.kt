/*
 * Lists every device stored for one capability: invoking the instance queries the store's readable
 * SQLite database, turns each row into a device through the store's asDevice, records the count on
 * the primary metric event and returns the set.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability

internal class GetSupportedDevicesReadOp(
    private val primaryEvent: MetricEvent,
    private val inlineStore: SQLiteDeviceCapabilityStore,
    private val inlineCapability: DeviceCapability,
    private val methodName: String,
    private val store: SQLiteDeviceCapabilityStore,
    private val capability: DeviceCapability
) {
    operator fun invoke(): Set<CapabilityAwareDevice> {
        val eventList = listOf(primaryEvent)
        store.scopedLogger.debug("Getting devices for $capability")
        val query = DeviceCapabilityStoreSQLiteContract.Queries.getDevices(capability.value)
        val result = mutableSetOf<CapabilityAwareDevice>()

        store.sqliteHelper.readableDatabase.rawQuery(query.sql, query.selectionArgs).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    result += store.asDevice(cursor)
                } while (cursor.moveToNext())
            }
        }

        // This counts distinct set entries, so rows that map to equal devices are counted once.
        eventList.addCounter("RecordCount", result.size)
        store.scopedLogger.debug("${result.size} devices available for capability: ${capability.value}")
        return result
    }
}
