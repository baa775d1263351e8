/*
 * Performs the same read as readSupportedCapabilities, but hands the RecordCount counter to
 * addCounter with both a primary and a secondary metric event, so one query feeds two metric
 * records.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability

fun SQLiteDeviceCapabilityStore.readSupportedCapabilitiesWithSecondary(
    device: CapabilityAwareDevice,
    primaryEvent: MetricEvent,
    secondaryEvent: MetricEvent
): Set<DeviceCapability> {

    // Both events go to the single addCounter call below, with the primary listed first.
    val metrics = listOf(primaryEvent, secondaryEvent)

    scopedLogger.debug("Getting capabilities")
    val query = DeviceCapabilityStoreSQLiteContract.Queries.getCapabilities(
        deviceType = device.deviceType,
        deviceSerialNumber = device.deviceSerialNumber
    )
    // The cursor is closed by use, and rows pass through asDeviceCapability into an
    // insertion-ordered set that drops equal capabilities.
    val result = sqliteHelper.readableDatabase.rawQuery(query.sql, query.selectionArgs).use { cursor ->
        LinkedHashSet<DeviceCapability>().apply {
            // An empty cursor skips the loop, giving an empty set and a RecordCount of zero.
            if (cursor.moveToFirst()) {
                do {
                    this.add(cursor.asDeviceCapability())
                } while (cursor.moveToNext())
            }
        }
    }
    // For example, three matching rows pass the value 3 under RecordCount to the counter call for
    // both events.
    metrics.addCounter("RecordCount", result.size)
    scopedLogger.debug("${result.size} capabilities are supported by the queried device.")

    return result
}
