/*
 * Reads all capability rows stored for one device into an ordered set, logs how many there are,
 * and records that number as the RecordCount counter against the supplied metric event.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapability

fun SQLiteDeviceCapabilityStore.readSupportedCapabilities(
    device: CapabilityAwareDevice,
    primaryEvent: MetricEvent
): Set<DeviceCapability> {

    // Wrapped in a list to match the receiver type of addCounter.
    val metrics = listOf(primaryEvent)

    scopedLogger.debug("Getting capabilities")
    val query = DeviceCapabilityStoreSQLiteContract.Queries.getCapabilities(
        deviceType = device.deviceType,
        deviceSerialNumber = device.deviceSerialNumber
    )
    // use closes the cursor even if mapping a row throws, and the LinkedHashSet keeps query order
    // while storing rows that map to equal capabilities only once.
    val result = sqliteHelper.readableDatabase.rawQuery(query.sql, query.selectionArgs).use { cursor ->
        LinkedHashSet<DeviceCapability>().apply {
            // moveToFirst is false for an empty result, which leaves the set empty and the count
            // at zero.
            if (cursor.moveToFirst()) {
                do {
                    this.add(cursor.asDeviceCapability())
                } while (cursor.moveToNext())
            }
        }
    }
    metrics.addCounter("RecordCount", result.size)
    scopedLogger.debug("${result.size} capabilities are supported by the queried device.")

    return result
}
