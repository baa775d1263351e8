/*
 * Stores device identifiers, device properties and device capabilities in three SQLite tables,
 * using a helper that supplies the readable and writable databases, and reads them back as record
 * objects. Every insert uses insertOrThrow, so a failed insert surfaces as an SQLException rather
 * than a -1 return value. Every read runs raw SQL, walks the cursor from its first row, and turns
 * each row into a record with a private Cursor extension that fails on a missing or null column.
 * executeInTransaction groups a suspend block's writes into one database transaction, and close
 * releases the helper.
 */
package com.amazon.wellness.deviceintegration.store

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceIdentifier
import com.amazon.wellness.deviceintegration.store.records.CapabilityRecord
import com.amazon.wellness.deviceintegration.store.records.DevicePropertyRecord
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

/**
 * The default metrics object is created from the context under TAG, and the helper receives a copy
 * bound to the method name "Database", so database metrics are reported under that name.
 */
internal class SQLiteDeviceInformationRepository(
  context: Context,
  metrics: ServiceMetrics = context.createServiceMetrics(TAG),
  private val sqliteHelper: DeviceInformationStoreSQLiteHelper =
    DeviceInformationStoreSQLiteHelper(context, metrics.bindMethodName(METRIC_METHOD_DATABASE)),
  private val mapper: ObjectMapper = jacksonObjectMapper()
) : DeviceInformationRepository {

  override suspend fun insertDeviceIdentifier(deviceIdentifier: DeviceIdentifier) {
    // insertOrThrow throws instead of returning -1, so a failed insert reaches the caller as an
    // exception and is never silently ignored.
    sqliteHelper.writableDatabase.insertOrThrow(
      "device_identifier",
      null,
      ContentValues().apply {
        put(
          "namespace",
          deviceIdentifier.namespace
        )
        put(
          "identifier",
          deviceIdentifier.identifier
        )
      }
    )
  }

  override suspend fun getDeviceIdentifiers(): Set<DeviceIdentifier> {
    // There is no WHERE clause, so every stored identifier is returned; the embedded newlines and
    // spaces do not change the SQL.
    val sql = "\n            SELECT\n                namespace,\n                identifier\n            FROM device_identifier\n        "
    sqliteHelper.readableDatabase.rawQuery(sql, emptyArray()).use { cursor ->
        val results = mutableSetOf<DeviceIdentifier>()
        // moveToFirst returns false when there are no rows, so the loop is skipped and an empty
        // set is returned.
        if (cursor.moveToFirst()) {
            do {
                val record = cursor.asDeviceIdentifier()
                // Rows that map to equal DeviceIdentifier values are stored only once in the set.
                results.add(record)
            } while (cursor.moveToNext())
        }

        // Returning from inside use still closes the cursor before the method exits.
        return results
    }
  }

  override suspend fun insertDeviceProperty(deviceProperty: DevicePropertyRecord): DevicePropertyRecord {
    sqliteHelper.writableDatabase.insertOrThrow(
      "device_property",
      null,
      ContentValues().apply {
        put(
          "identifier",
          deviceProperty.identifier
        )
        put(
          "namespace",
          deviceProperty.namespace
        )
        put(
          "property_name",
          deviceProperty.propertyName
        )
        put(
          "property_value",
          deviceProperty.propertyValue
        )
      }
    )
    // Returns the same object it was given, unchanged; no row id or other database-generated value
    // is added.
    return deviceProperty
  }

  override suspend fun insertCapability(capabilityRecord: CapabilityRecord) {
    sqliteHelper.writableDatabase.insertOrThrow(
        "device_capability",
        null,
        ContentValues().apply {
            put(
                "namespace",
                capabilityRecord.namespace
            )
            put(
                "identifier",
                capabilityRecord.identifier
            )
            put(
                "capability",
                capabilityRecord.capability
            )
        }
    )
  }

  override suspend fun getDeviceCapabilities(deviceIdentifier: DeviceIdentifier): Set<CapabilityRecord> {
    val query =
        DeviceInformationStoreSQLiteContract.Queries.getDeviceCapabilities(deviceIdentifier)
    // The contract object supplies both the SQL text and its bound selection arguments for this
    // identifier.
    sqliteHelper.readableDatabase.rawQuery(query.sql, query.selectionArgs).use { cursor ->
      val capabilities = mutableSetOf<CapabilityRecord>()
      if (cursor.moveToFirst()) {
        do {
          val capability = cursor.asDeviceCapability()
          capabilities.add(capability)
        } while (cursor.moveToNext())
      }
      return capabilities
    }
  }

  override suspend fun getDevicePropertyByName(
    deviceId: DeviceIdentifier,
    propertyName: String
  ): DevicePropertyRecord? {
    val query =
      DeviceInformationStoreSQLiteContract.Queries.getPropertyForDevice(deviceId, propertyName)
    sqliteHelper.readableDatabase.rawQuery(query.sql, query.selectionArgs).use { cursor ->
      val records = mutableSetOf<DevicePropertyRecord>()
      if (cursor.moveToFirst()) {
        do {
          val record = cursor.asDeviceProperty()
          records.add(record)
        } while (cursor.moveToNext())
      }

      // Rows are collected into a set first, so only distinct records are counted. Zero rows give
      // null and one row gives that record. Two distinct rows throw with "(2)" in the message.
      if (records.size > 1) {
        throw IllegalStateException(
          "Found multiple values (${records.size}) when expecting only one or zero"
        )
      }

      return records.firstOrNull()
    }
  }

  /**
   * Deletes rows only from device_identifier and returns how many rows were deleted from that
   * table.
   */
  override suspend fun removeAllData(): Int {
    // The "1" where clause matches every row
    return sqliteHelper.writableDatabase.delete(
      "device_identifier",
      "1",
      emptyArray()
    )
  }

  /**
   * Every write in the block uses the same writable database, so all of them join this
   * transaction.
   */
  override suspend fun executeInTransaction(block: suspend () -> Unit) {
    val db = sqliteHelper.writableDatabase

    db.beginTransaction()
    try {
      block()
      // This line is reached only if the block completes without throwing. If the block throws,
      // the transaction is never marked successful and endTransaction rolls it back.
      db.setTransactionSuccessful()
    } finally {
      // Runs in finally, so the transaction is always ended. It commits only when it was marked
      // successful, and any exception from the block still propagates afterwards.
      db.endTransaction()
    }
  }

  /**
   * Closes the helper, which owns the databases used by every other method.
   */
  override fun close() {
    sqliteHelper.close()
  }

  /**
   * Maps the current cursor row to a DeviceIdentifier. A missing column gives
   * IllegalArgumentException and a null value gives IllegalStateException, so the two faults can
   * be told apart by exception type.
   */
  private fun Cursor.asDeviceIdentifier(): DeviceIdentifier {
    val column1 = "namespace"
    val column1Index = try { getColumnIndexOrThrow(column1) } catch (e: IllegalArgumentException) {
      throw IllegalArgumentException("Required column ${column1} is missing from SQLite table", e)
    }

    // isNull is checked before getString so that a SQL NULL is turned into Kotlin null and
    // rejected explicitly.
    val namespace: String? = if (isNull(column1Index)) null else getString(column1Index)
    if (namespace == null) {
      throw IllegalStateException("Required column ${column1} is incorrectly null")
    }

    val column2 = "identifier"
    val column2Index = try { getColumnIndexOrThrow(column2) } catch (e: IllegalArgumentException) {
      throw IllegalArgumentException("Required column ${column2} is missing from SQLite table", e)
    }

    val identifier: String? = if (isNull(column2Index)) null else getString(column2Index)
    if (identifier == null) {
      throw IllegalStateException("Required column ${column2} is incorrectly null")
    }

    return DeviceIdentifier(
      namespace,
      identifier
    )
  }

  /**
   * Applies the same column checks as asDeviceIdentifier and also requires the capability column.
   * Any null among the three columns aborts the whole read with IllegalStateException.
   */
  private fun Cursor.asDeviceCapability(): CapabilityRecord {
    val column0 = "namespace"
    val column0Index = try { getColumnIndexOrThrow(column0) } catch (e: IllegalArgumentException) {
        throw IllegalArgumentException("Required column ${column0} is missing from SQLite table", e)
    }

    val namespace: String? = if (isNull(column0Index)) null else getString(column0Index)
    if (namespace == null) {
        throw IllegalStateException("Required column ${column0} is incorrectly null")
    }

    val column1 = "identifier"
    val column1Index = try { getColumnIndexOrThrow(column1) } catch (e: IllegalArgumentException) {
        throw IllegalArgumentException("Required column ${column1} is missing from SQLite table", e)
    }

    val identifier: String? = if (isNull(column1Index)) null else getString(column1Index)
    if (identifier == null) {
        throw IllegalStateException("Required column ${column1} is incorrectly null")
    }

    val column2 = "capability"
    val column2Index = try { getColumnIndexOrThrow(column2) } catch (e: IllegalArgumentException) {
        throw IllegalArgumentException("Required column ${column2} is missing from SQLite table", e)
    }

    val capability: String? = if (isNull(column2Index)) null else getString(column2Index)
    if (capability == null) {
        throw IllegalStateException("Required column ${column2} is incorrectly null")
    }

    return CapabilityRecord(
        namespace,
        identifier,
        capability
    )
  }

  /**
   * Requires all four columns to be present and non-null. A row whose property_value is NULL
   * therefore makes getDevicePropertyByName throw instead of returning a record.
   */
  private fun Cursor.asDeviceProperty(): DevicePropertyRecord {
    val column1 = "namespace"
    val column1Index = try { getColumnIndexOrThrow(column1) } catch (e: IllegalArgumentException) {
      throw IllegalArgumentException("Required column ${column1} is missing from SQLite table", e)
    }

    val namespace: String? = if (isNull(column1Index)) null else getString(column1Index)
    if (namespace == null) {
      throw IllegalStateException("Required column ${column1} is incorrectly null")
    }

    val column2 = "identifier"
    val column2Index = try { getColumnIndexOrThrow(column2) } catch (e: IllegalArgumentException) {
      throw IllegalArgumentException("Required column ${column2} is missing from SQLite table", e)
    }

    val identifier: String? = if (isNull(column2Index)) null else getString(column2Index)
    if (identifier == null) {
      throw IllegalStateException("Required column ${column2} is incorrectly null")
    }

    val column3 = "property_name"
    val column3Index = try { getColumnIndexOrThrow(column3) } catch (e: IllegalArgumentException) {
      throw IllegalArgumentException("Required column ${column3} is missing from SQLite table", e)
    }

    val propertyName: String? = if (isNull(column3Index)) null else getString(column3Index)
    if (propertyName == null) {
      throw IllegalStateException("Required column ${column3} is incorrectly null")
    }

    val column4 = "property_value"
    val column4Index = try { getColumnIndexOrThrow(column4) } catch (e: IllegalArgumentException) {
      throw IllegalArgumentException("Required column ${column4} is missing from SQLite table", e)
    }

    val propertyValue: String? = if (isNull(column4Index)) null else getString(column4Index)
    if (propertyValue == null) {
      throw IllegalStateException("Required column ${column4} is incorrectly null")
    }

    return DevicePropertyRecord(
      namespace,
      identifier,
      propertyName,
      propertyValue
    )
  }

  companion object {
    /**
     * Used only as the name under which the default metrics object is created.
     */
    private const val TAG = "DeviceInformationRepository"
    /**
     * The method name bound to the metrics that are passed to the SQLite helper.
     */
    private const val METRIC_METHOD_DATABASE = "Database"
  }
}
