/*
 * Opens the device information SQLite database, creating its tables on first use, adding the
 * capability table when upgrading into version 2, enabling write-ahead logging and turning on
 * foreign keys on each open. On corruption it lets the platform's default handler act first, then
 * reports a corruption counter through the bound service metrics.
 */
package com.amazon.wellness.deviceintegration.store

import android.content.Context
import android.database.DatabaseErrorHandler
import android.database.DefaultDatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.BoundServiceMetrics

internal class DeviceInformationStoreSQLiteHelper(
    context: Context,
    boundMetrics: BoundServiceMetrics
) : SQLiteOpenHelper(
        context.applicationContext,
        DeviceInformationStoreSQLiteContract.DB_NAME,
        null,
        DeviceInformationStoreSQLiteContract.DB_VERSION,
    object : DatabaseErrorHandler {
        /**
         * Delegates to the platform's default handler, which deletes the corrupt database file,
         * and records a corruption metric.
         */
        override fun onCorruption(database: SQLiteDatabase) {
            DefaultDatabaseErrorHandler().onCorruption(database)
            val serviceMetrics = boundMetrics.serviceMetrics
            val methodName = boundMetrics.methodName
            val metrics = serviceMetrics.metrics
            val metricEvent = metrics.createMetricEvent(serviceMetrics.serviceName, methodName)
            // The finally block records the metric event even if adding the counter throws.
            try {
                metricEvent.addCounter(METRIC_DB_CORRUPTION, 1.0)
            } finally {
                metrics.recordMetric(metricEvent, null)
            }
        }
    }
) {

    // SQLiteOpenHelper calls onConfigure before onCreate, onUpgrade and onOpen, so WAL mode is set
    // before any table work.
    override fun onConfigure(db: SQLiteDatabase?) {
        AxleLog.debug(TAG, "Configuring database")
        db?.enableWriteAheadLogging()
    }

    // A fresh install creates all three tables here, and SQLiteOpenHelper does not call onUpgrade
    // after onCreate.
    override fun onCreate(db: SQLiteDatabase?) {
        AxleLog.debug(TAG,"Creating required tables")
        db?.execSQL(DeviceInformationStoreSQLiteContract.Queries.CREATE_DEVICE_TABLE)
        db?.execSQL(DeviceInformationStoreSQLiteContract.Queries.CREATE_DEVICE_PROPERTY_TABLE)
        createDeviceCapabilityTable(db)
    }

    // Example: upgrading from 1 to 2 gives 2 <= 2 and 2 >= 2, so the capability table is created;
    // from 2 to 3, 3 <= 2 fails and nothing is done.
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if ((oldVersion + 1) <= CAPABILITY_SUPPORT_VERSION && newVersion >=
            CAPABILITY_SUPPORT_VERSION) {
            createDeviceCapabilityTable(db)
        }
    }

    private fun createDeviceCapabilityTable(db: SQLiteDatabase?) {
        db?.execSQL(DeviceInformationStoreSQLiteContract.Queries.CREATE_DEVICE_CAPABILITY_TABLE)
    }

    override fun onOpen(db: SQLiteDatabase?) {
        super.onOpen(db)
        // Foreign keys must be enabled for the ON DELETE CASCADE constraints to apply
        db?.execSQL("PRAGMA foreign_keys = ON;")
    }

    companion object {
        // Capability support is available on DB version 2
        private const val CAPABILITY_SUPPORT_VERSION = 2
        private const val TAG = "DeviceInformationStoreSQLiteHelper"
        private const val METRIC_DB_CORRUPTION = "CorruptionDetected"
    }
}
