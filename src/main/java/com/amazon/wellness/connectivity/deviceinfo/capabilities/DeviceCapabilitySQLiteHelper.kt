package com.amazon.wellness.connectivity.deviceinfo.capabilities

import android.content.Context
import android.database.DatabaseErrorHandler
import android.database.DefaultDatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.platform.metrics.BoundServiceMetrics

/**
 * Uses the application context so the helper holds no reference to a shorter-lived context.
 */
internal class DeviceCapabilitySQLiteHelper(
    context: Context,
    val logger: PlainLogger,
    metrics: BoundServiceMetrics
) : SQLiteOpenHelper(
    context.applicationContext,
    DeviceCapabilityStoreSQLiteContract.DB_NAME,
    null,
    DeviceCapabilityStoreSQLiteContract.VERSION,
    DatabaseErrorHandler {
        /**
         * The platform's default handler deletes the corrupt database file; the corruption is
         * then counted.
         */
        DefaultDatabaseErrorHandler().onCorruption(it)
        metrics.event({ it.addCounter(SQLiteDeviceCapabilityStoreMetrics.Counters.DB_CORRUPTION, 1.0) })
    }
) {
    // Runs only when the database file does not yet exist; the query also has IF NOT EXISTS, so a
    // repeat run is harmless.
    override fun onCreate(db: SQLiteDatabase?) {
        logger.debug("Creating required tables")
        db?.execSQL(DeviceCapabilityStoreSQLiteContract.Queries.CREATE_DEVICE_CAPABILITIES_TABLE_QUERY)
    }

    /**
     * Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version.
     *
     * The [oldVersion] and [newVersion] parameters are the database versions before and after the
     * upgrade. This method can be used to upgrade from one version of the database to another while
     * keeping data from other versions.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // do nothing on upgrades for now
    }

    /**
     * Write-Ahead Logging: This can improve performance by using separate pools
     * for reading and writing.
     */
    override fun onConfigure(db: SQLiteDatabase?) {
        // onConfigure runs before onCreate and onUpgrade, so the log mode is set before any table
        // work.
        logger.debug("Configuring database")
        db?.enableWriteAheadLogging()
    }
}
