/*
 * Replaces a device's stored capability rows using a map of flags, where true means keep or add
 * and false means delete. It first reads the device's current rows, then deletes and upserts
 * inside one transaction. Each capability records a counter in the given metric events, and an
 * invalidation event goes out on the store's channel. The outcome is reported only through the
 * passed CompletableDeferred, so exceptions caught here never reach the caller directly.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import android.content.ContentValues
import android.database.SQLException
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapabilitiesInvalidated
import com.amazon.wellness.connectivity.DeviceCapability
import kotlinx.coroutines.CompletableDeferred

internal suspend fun SQLiteDeviceCapabilityStore.replaceCapabilitiesWriteOpBody(
    result: CompletableDeferred<Unit>,
    metrics: List<MetricEvent>,
    capabilities: Map<DeviceCapability, Boolean>,
    device: CapabilityAwareDevice
) {
    try {
        scopedLogger.debug("Replacing capabilities")
        // Entries mapped to false become deletions. For {A=true, B=false} this list is [B] and the
        // next one is [A]. Map keys are unique, so a capability lands in at most one list.
        val capabilitiesToBeRemoved = capabilities
            .filter {
                !it.value
            }.map {
                it.key
            }

        val capabilitiesToBeInserted = capabilities
            .filter {
                it.value
            }.map {
                it.key
            }

        val writeableDatabase = sqliteHelper.writableDatabase
        val getCapabilitiesQuery =
            DeviceCapabilityStoreSQLiteContract.Queries.getCapabilities(
                deviceType = device.deviceType,
                deviceSerialNumber = device.deviceSerialNumber
            )
        // This read happens before the transaction so the add counters below can tell new
        // capabilities from ones already stored. Collecting into a set keeps that membership check
        // cheap.
        val existingCapabilitiesPriorToClean = writeableDatabase.rawQuery(
            getCapabilitiesQuery.sql,
            getCapabilitiesQuery.selectionArgs
        ).use {
            val capabilities = mutableSetOf<DeviceCapability>()
            if (it.moveToFirst()) {
                do {
                    val deviceCapability = it.asDeviceCapability()
                    capabilities.add(deviceCapability)
                } while (it.moveToNext())
            }
            capabilities
        }

        // Deletes and inserts commit together. endTransaction in finally rolls everything back
        // unless setTransactionSuccessful was reached, so any throw leaves the old rows in place.
        writeableDatabase.beginTransaction()
        try {
            var rowsRemoved = 0
            capabilitiesToBeRemoved.forEach {
                val deleteCapabilityWhereClause =
                    DeviceCapabilityStoreSQLiteContract.Queries.deleteCapabilityWhereClause(
                        deviceType = device.deviceType,
                        deviceSerialNumber = device.deviceSerialNumber,
                        capabilityName = it.value
                    )
                // delete returns the number of matching rows, so the removal counter is 0 when
                // that capability was not stored for this device.
                val rowRemoved = writeableDatabase.delete(
                    "device_capabilities",
                    deleteCapabilityWhereClause.sql,
                    deleteCapabilityWhereClause.selectionArgs
                )
                addCounter(
                    metricEvents = metrics,
                    name = "CapabilityRemoved.${it.value}",
                    count = rowRemoved
                )
                rowsRemoved += rowRemoved
            }

            var rowsAdded = 0
            capabilitiesToBeInserted.forEach {
                val capabilityRow = ContentValues().apply {
                    this.put(
                        "device_type",
                        device.deviceType
                    )
                    this.put(
                        "device_serial_number",
                        device.deviceSerialNumber
                    )
                    this.put(
                        "capability",
                        it.value
                    )
                }

                // This uses REPLACE conflict handling and throws SQLException on error, which the
                // wrapper below catches.
                val rowId = writeableDatabase.replaceOrThrow(
                    "device_capabilities",
                    null,
                    capabilityRow
                )
                if (rowId >= 0) {
                    // Only capabilities absent from the earlier read count as added. With stored
                    // {A}, upserting A records its counter as 0, while a capability not yet stored
                    // records 1.
                    val count = if (it in existingCapabilitiesPriorToClean) 0 else 1
                    addCounter(
                        metricEvents = metrics,
                        name = "CapabilityAdded.${it.value}",
                        count = count
                    )
                    rowsAdded += count
                } else {
                    // This is not an SQLException, so it skips the wrapper below and goes to the
                    // outer catch. The transaction is still rolled back by endTransaction.
                    throw DeviceCapabilityStoreException.InvalidStoreStateException(
                        "Failed to insert $it into device capability store with rowId $rowId"
                    )
                }
            }
            scopedLogger.debug(
                "$rowsRemoved devices capabilities removed and $rowsAdded device capabilities added"
            )
            writeableDatabase.setTransactionSuccessful()
            // This is reached only when every delete and upsert succeeded. It is sent before
            // endTransaction in finally performs the commit.
            deviceCapabilitiesInvalidatedChannel.send(
                DeviceCapabilitiesInvalidated(
                    device.deviceSerialNumber,
                    device.deviceType
                )
            )
        } catch (sqlException: SQLException) {
            // SQL errors are wrapped with the device in the message. The outer catch then delivers
            // the wrapped error through result.
            throw DeviceCapabilityStoreException.DataStoreIOException(
                message = "Error replacing device capabilities for $device into device capability store because",
                cause = sqlException
            )
        } finally {
            writeableDatabase.endTransaction()
        }
        result.complete(Unit)
    } catch (ex: Exception) {
        // Failures from the initial read, the transaction or the channel send all end up here. The
        // awaiting caller therefore receives the exception instead of this actor job throwing it.
        result.completeExceptionally(ex)
    }
}
