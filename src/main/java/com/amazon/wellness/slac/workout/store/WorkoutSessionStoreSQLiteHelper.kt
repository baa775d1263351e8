/*
 * Opens the on-device SQLite store for workout sessions through SQLiteOpenHelper. Each new
 * connection is switched to write-ahead logging, and the session table is created from the
 * companion's DDL when the database is first created. Corruption is counted as a metric before the
 * platform default handler takes over. The public column constants name the table's columns for
 * code that reads and writes rows.
 */
package com.amazon.wellness.slac.workout.store

import android.content.Context
import android.database.DatabaseErrorHandler
import android.database.DefaultDatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.metrics.BoundServiceMetrics

/**
 * Internal Repository SQLite Helper creates and manages workout session data store.
 */
internal class WorkoutSessionStoreSQLiteHelper(context: Context,
                                               val logger: ScopedLog,
                                               metrics: BoundServiceMetrics
) : SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION,
    object : DatabaseErrorHandler {
        /**
         * Counts the corruption as a metric, then hands the database to the platform default
         * handler, which deletes the corrupted file so it can be created again.
         */
        override fun onCorruption(dbObj: SQLiteDatabase) {
            val serviceMetrics = metrics.serviceMetrics
            val methodName = metrics.methodName
            val platformMetrics = serviceMetrics.metrics
            // The event is created from the bound metrics' service name and method name, so the
            // corruption count is filed under whatever those two values name.
            val event: MetricEvent = platformMetrics.createMetricEvent(serviceMetrics.serviceName, methodName)
            // The finally block records the event and runs the default handler even if adding the
            // counter throws, so a failure in addCounter does not stop the corrupted file from
            // being handled.
            try {
                event.addCounter("CorruptionDetected", 1.0)
            } finally {
                platformMetrics.recordMetric(event, null)
                DefaultDatabaseErrorHandler().onCorruption(dbObj)
            }
        }
    }) {

    /**
     * Enable WAL after a database connection is opened
     */
    override fun onConfigure(db: SQLiteDatabase?) {
        logger.info("Configuring workout session store database")
        // SQLiteOpenHelper calls onConfigure before onCreate, onUpgrade or onOpen, which is where
        // the journal mode has to be set. WAL lets readers keep reading while a write is in
        // progress.
        db?.enableWriteAheadLogging()
    }

    // Runs only when the database file has no schema version yet. IF NOT EXISTS turns the
    // statement into a no-op if the table is already present.
    override fun onCreate(db: SQLiteDatabase?) {
        logger.info("Creating workout session store required tables")
        db?.execSQL(WORKOUT_SESSION_DATA_TABLE_CREATE)
    }

    // SQLiteOpenHelper calls this only when DATABASE_VERSION is higher than the version stored in
    // the file. With an empty body, raising that constant leaves existing tables exactly as they
    // are.
    override fun onUpgrade(
        dbObj: SQLiteDatabase?,
        oldVersion: Int,
        newVersion: Int
    ) {
    }

    // The DDL puts UNIQUE on session_id, so a plain insert of a second row with an existing
    // session_id fails with a constraint error unless the caller picks a conflict algorithm.
    companion object {
        private const val DATABASE_NAME = "WorkoutSessionDataStore.db"
        /**
         * SQLiteOpenHelper stores this in the file's user_version. Opening a file that holds a
         * lower value triggers onUpgrade, and a higher one triggers onDowngrade, which by default
         * throws.
         */
        private const val DATABASE_VERSION = 1
        const val TABLE_WORKOUT_SESSION = "workout_session_data_v1"

        // Common columns
        const val COLUMN_VERSION = "record_version"
        /**
         * _id is INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases the rowid and ids are not reused
         * after deletes. record_version is NOT NULL with no default, so every insert must supply
         * it.
         */
        const val COLUMN_ID = "_id"

        // Workout session store columns
        const val COLUMN_SESSION_ID = "session_id"
        /**
         * Of the millisecond time columns, only start time is NOT NULL. End time and the
         * pause-start, last-sync and last-update times may be stored as null.
         */
        const val COLUMN_START_TIME_MILLISECONDS = "start_time_milliseconds"
        const val COLUMN_END_TIME_MILLISECONDS = "end_time_milliseconds"
        const val COLUMN_PAUSE_TIMES_UTC = "pause_times_utc"
        /**
         * Subtype, origin, workflow type and session state are TEXT NOT NULL, so every row holds
         * them as strings and inserts missing any of them are rejected.
         */
        const val COLUMN_ACTIVITY_SUBTYPE = "activity_subtype"
        const val COLUMN_ACTIVITY_SESSION_ORIGIN = "activity_session_origin"
        const val COLUMN_WORKFLOW_TYPE = "workflow_type"
        const val COLUMN_CAPABILITIES = "capabilities"
        const val COLUMN_SESSION_STATE = "session_state"
        const val COLUMN_SYNC_MINUTE_FREQ = "sync_minute_frequency"
        /**
         * version_sequence_number is TEXT NOT NULL, the only required column among the version,
         * content and sync fields that follow.
         */
        const val COLUMN_VERSION_SEQUENCE_NUMBER = "version_sequence_number"
        const val COLUMN_TIMESHIFT_VERSION_ID = "timeshift_version_id"
        const val COLUMN_CONTENT_ID = "content_id"
        const val COLUMN_PAUSE_START_TIME_MILLISECONDS = "pause_start_time_milliseconds"
        const val COLUMN_LAST_SYNC_TIME_MILLISECONDS = "last_sync_time_milliseconds"
        /**
         * The last sync and last update states are nullable TEXT columns stored next to their time
         * columns.
         */
        const val COLUMN_LAST_SYNC_STATE = "last_sync_state"
        const val COLUMN_LAST_UPDATE_TIME_MILLISECONDS = "last_update_time_milliseconds"
        const val COLUMN_LAST_UPDATE_STATE = "last_update_state"

        /**
         * Workout session table
         */
        private const val WORKOUT_SESSION_DATA_TABLE_CREATE = "\n" +
            "\t             CREATE TABLE IF NOT EXISTS $TABLE_WORKOUT_SESSION (\n" +
            "                     $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "                     $COLUMN_VERSION INTEGER NOT NULL,\n" +
            "                     $COLUMN_SESSION_ID TEXT NOT NULL,\n" +
            "                     $COLUMN_START_TIME_MILLISECONDS INTEGER NOT NULL,\n" +
            "                     $COLUMN_END_TIME_MILLISECONDS INTEGER,\n" +
            "                     $COLUMN_PAUSE_TIMES_UTC TEXT,\n" +
            "                     $COLUMN_ACTIVITY_SUBTYPE TEXT NOT NULL,\n" +
            "                     $COLUMN_ACTIVITY_SESSION_ORIGIN TEXT NOT NULL,\n" +
            "                     $COLUMN_WORKFLOW_TYPE TEXT NOT NULL,\n" +
            "                     $COLUMN_CAPABILITIES TEXT,\n" +
            "                     $COLUMN_SESSION_STATE TEXT NOT NULL,\n" +
            "                     $COLUMN_SYNC_MINUTE_FREQ INTEGER,\n" +
            "                     $COLUMN_VERSION_SEQUENCE_NUMBER TEXT NOT NULL,\n" +
            "                     $COLUMN_TIMESHIFT_VERSION_ID TEXT,\n" +
            "                     $COLUMN_CONTENT_ID TEXT,\n" +
            "                     $COLUMN_PAUSE_START_TIME_MILLISECONDS INTEGER,\n" +
            "                     $COLUMN_LAST_SYNC_TIME_MILLISECONDS INTEGER,\n" +
            "                     $COLUMN_LAST_SYNC_STATE TEXT,\n" +
            "                     $COLUMN_LAST_UPDATE_TIME_MILLISECONDS INTEGER,\n" +
            "                     $COLUMN_LAST_UPDATE_STATE TEXT,\n" +
            "                     UNIQUE(\n" +
            "                        $COLUMN_SESSION_ID\n" +
            "                     )\n" +
            "\t             )\n" +
            "\t         "


    }
}
