/*
 * Brings one device's stored capabilities in line with a map of capability flags, then reports the
 * outcome through a deferred instead of throwing. It reads the device's current capabilities
 * first. Inside a single transaction it deletes the false entries and upserts the true ones,
 * adding a per-capability counter to every metric event as it goes. It then marks the transaction
 * successful and announces the invalidation on the store's channel. Any exception from this
 * sequence completes the deferred exceptionally, so whoever awaits it sees the failure.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.amazon.wellness.connectivity.DeviceCapabilitiesInvalidated
import com.amazon.wellness.connectivity.DeviceCapability
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.downchannel.storage.SqlQueryWithSelection
import kotlinx.coroutines.CompletableDeferred

class ReplaceCapabilitiesWriteOp(
    private val result: CompletableDeferred<Unit>,
    private val metricEvents: List<MetricEvent>,
    private val store: SQLiteDeviceCapabilityStore,
    private val device: CapabilityAwareDevice,
    private val capabilities: Map<DeviceCapability, Boolean>,
) {
    suspend operator fun invoke() {
        try {
            store.scopedLogger.debug("Replacing capabilities")

            // Entries mapped to false are removed and entries mapped to true are upserted.
            // Capabilities missing from the map are left as stored. For example, {A: true, B:
            // false} deletes B and writes A.
            val capabilitiesToDelete: List<DeviceCapability> =
                capabilities.filterNot { it.value }.keys.toList()
            val capabilitiesToAdd: List<DeviceCapability> =
                capabilities.filter { it.value }.keys.toList()

            val db: SQLiteDatabase = store.sqliteHelper.writableDatabase
            val getCapabilitiesSql =
                DeviceCapabilityStoreSQLiteContract.Queries.getCapabilities(
                    deviceType = device.deviceType,
                    deviceSerialNumber = device.deviceSerialNumber,
                )

            // This snapshot is taken before the transaction. It is used only to tell whether an
            // added capability already existed, so the add counters count new rows only.
            var dbCapabilities: MutableSet<DeviceCapability> = mutableSetOf()
            // moveToFirst returns false on an empty result, which leaves the snapshot empty, so
            // every add counts as new.
            db.rawQuery(getCapabilitiesSql.sql, getCapabilitiesSql.selectionArgs).use { cursor ->
                if (cursor.moveToFirst()) {
                    val deviceCapability = store.asDeviceCapability(cursor)
                    dbCapabilities.add(deviceCapability)

                    while (cursor.moveToNext()) {
                        dbCapabilities.add(store.asDeviceCapability(cursor))
                    }
                }
            }

            // Deletes and upserts commit or roll back together. The endTransaction call in finally
            // commits only if setTransactionSuccessful was reached.
            db.beginTransaction()
            try {
                var numCapabilitiesRemoved = 0
                var numCapabilitiesAdded = 0

                for (capabilityToRemove: DeviceCapability in capabilitiesToDelete) {
                    val deleteSqlQuery: SqlQueryWithSelection =
                        DeviceCapabilityStoreSQLiteContract.Queries
                            .deleteCapabilityWhereClause(
                                deviceType = device.deviceType,
                                deviceSerialNumber = device.deviceSerialNumber,
                                capabilityName = capabilityToRemove.value,
                            )
                    // This is the number of matching rows removed. It is 0 when the capability was
                    // not stored, so that counter records 0.
                    val deletedRows =
                        db.delete(
                            "device_capabilities",
                            deleteSqlQuery.sql,
                            deleteSqlQuery.selectionArgs,
                        )
                    addCounter(
                        metricEvents = metricEvents,
                        name = "CapabilityRemoved." + capabilityToRemove.value,
                        count = deletedRows,
                    )
                    numCapabilitiesRemoved += deletedRows
                }
                for (capabilityToAdd: DeviceCapability in capabilitiesToAdd) {
                    val insertContentValues =
                        ContentValues().apply {
                            put("device_type", device.deviceType)
                            put("device_serial_number", device.deviceSerialNumber)
                            put("capability", capabilityToAdd.value)
                        }
                    // A failed write normally throws SQLException, which is wrapped below. A
                    // negative row id is also treated as failure, and the resulting exception
                    // skips setTransactionSuccessful, so the transaction rolls back.
                    val rowId =
                        db.replaceOrThrow(
                            "device_capabilities",
                            null,
                            insertContentValues,
                        )
                    if (rowId < 0) {
                        throw DeviceCapabilityStoreException.InvalidStoreStateException(
                            message =
                                "Failed to insert $capabilityToAdd into" +
                                    " device capability store with rowId $rowId",
                        )
                    }

                    // A replace over an existing row succeeds like an insert, so newness comes
                    // from the snapshot. With {A} stored and A and C added, the counters are A=0
                    // and C=1, and numCapabilitiesAdded is 1.
                    val rowChanged: Int =
                        if (dbCapabilities.contains(capabilityToAdd)) {
                            0
                        } else {
                            1
                        }
                    numCapabilitiesAdded += rowChanged
                    addCounter(
                        metricEvents = metricEvents,
                        name = "CapabilityAdded.${capabilityToAdd.value}",
                        count = rowChanged,
                    )
                }

                store.scopedLogger.debug(
                    "$numCapabilitiesRemoved devices capabilities" +
                        " removed and $numCapabilitiesAdded device capabilities added",
                )

                // The transaction is marked before the suspending send, so the finally block still
                // commits even if the send throws.
                db.setTransactionSuccessful()

                store.deviceCapabilitiesInvalidatedChannel
                    .send(
                        DeviceCapabilitiesInvalidated(
                            deviceSerialNumber = device.deviceSerialNumber,
                            deviceType = device.deviceType,
                        ),
                    )
            } catch (e: SQLException) {
                // Only SQLException is wrapped here. InvalidStoreStateException passes through
                // unchanged to the outer catch.
                throw DeviceCapabilityStoreException.DataStoreIOException(
                    "Error replacing device capabilities for $device" +
                        " into device capability store because",
                    cause = e,
                )
            } finally {
                // This runs on success and on failure and closes the transaction either way.
                db.endTransaction()
            }

            // This line is reached only when no step threw. The outer catch turns every exception
            // into an exceptional completion of the same deferred.
            result.complete(Unit)
        } catch (e: Exception) {
            result.completeExceptionally(e)
        }
    }
}
