/*
 * Opens the down-channel database under the contract's name and version and creates the domain
 * data table on first creation. It enables write-ahead logging whenever a connection is
 * configured. On corruption, it runs the platform's default handler and then records a
 * DB_CORRUPTION counter under the bound metrics' service name and method name. The null factory
 * argument selects the default cursors. Because onUpgrade does nothing, raising VERSION would
 * leave an existing table unchanged.
 */
package com.amazon.wellness.connectivity.downchannel.storage

import android.content.Context
import android.database.DatabaseErrorHandler
import android.database.DefaultDatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.metrics.BoundServiceMetrics
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics

internal class DownChannelSQLiteHelper(
    context: Context,
    metrics: BoundServiceMetrics,
) : SQLiteOpenHelper(
    context.applicationContext,
    DownChannelDataStoreSQLiteContract.DB_NAME,
    null,
    DownChannelDataStoreSQLiteContract.VERSION,
    object : DatabaseErrorHandler {
        /**
         * Runs the platform's default handling, which deletes the corrupt file, and records a
         * counter.
         */
        override fun onCorruption(db: SQLiteDatabase) {
            DefaultDatabaseErrorHandler().onCorruption(db)
            val serviceMetrics: ServiceMetrics = metrics.serviceMetrics
            val methodName = metrics.methodName
            val recorder: Metrics = serviceMetrics.metrics
            val event: MetricEvent = recorder.createMetricEvent(serviceMetrics.serviceName, methodName)
            try {
                event.addCounter(DownChannelStoreMetrics.Counters.DB_CORRUPTION, 1.0)
            } finally {
                // Runs in finally so the event is still recorded if adding the counter throws.
                recorder.recordMetric(event, null)
            }
        }
    }
) {
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(DownChannelDataStoreSQLiteContract.Queries.CREATE_DOMAIN_DATA_TABLE_QUERY)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // no-op
    }

    override fun onConfigure(db: SQLiteDatabase?) {
        // Placed in onConfigure so the journal mode is set before onCreate or any query uses the
        // connection.
        db?.enableWriteAheadLogging()
    }
}
