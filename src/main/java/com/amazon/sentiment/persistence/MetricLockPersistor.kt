package com.amazon.sentiment.persistence

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import java.io.File
import java.sql.Timestamp
import java.util.Date

/**
 * Single SQLite store of metric locks: a row per id means that metric was already emitted, until
 * its expiry time passes and cleanup deletes it.
 */
class MetricLockPersistor private constructor(context: Context): SQLiteOpenHelper(
    context, "vbmLocks.db", null, DB_VERSION) {

    companion object {
        private const val TAG: String = "MetricLockPersistor"

        /**
         * Database version. If you make any changes to the database schema, you must increment the database version.
         */
        private const val DB_VERSION = 1

        private const val TABLE_NAME = "metric_lock"
        private const val COLUMN_ID = "id"
        private const val COLUMN_VALUE = "value"
        private const val COLUMN_CONTEXT = "context"
        private const val COLUMN_CREATED_AT_STRING = "created_at"
        private const val COLUMN_CREATED_AT_MILLIS = "created_at_timestamp"
        private const val COLUMN_EXPIRES_AT_STRING = "expires_at"
        private const val COLUMN_EXPIRES_AT_MILLIS = "expires_at_timestamp"

        // Expired locks are cleaned up whenever the inserted row id is a multiple of this
        private const val CLEANUP_ON_MULTIPLE = 32

        /**
         * Create a singleton
         */
        private var INSTANCE: MetricLockPersistor? = null
        /**
         * Synchronized so concurrent first calls cannot build two helpers over the same database
         * file.
         */
        @Synchronized
        fun getInstance(context : Context): MetricLockPersistor {
            var storeInstance = INSTANCE
            if (storeInstance == null) {
                // The helper keeps the passed context for its whole life, so the first caller's
                // context is retained.
                storeInstance = MetricLockPersistor(context)
                INSTANCE = storeInstance
            }

            return storeInstance
        }
    }

    /**
     * Method is called in the constructor of SQLiteOpenHelper if the database doesn't exist yet. We use it here to create all database tables.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Logger.d(TAG, "Created SQLiteDatabase")
        db.beginTransaction()
        try {
            // The id is the primary key, so a second insert with the same id fails with a
            // constraint error, which is how a duplicate emission is detected.
            db.execSQL(
                "CREATE TABLE $TABLE_NAME " +
                " ( $COLUMN_ID TEXT PRIMARY KEY" +
                " , $COLUMN_VALUE REAL NOT NULL" +
                " , $COLUMN_CONTEXT TEXT NOT NULL" +
                " , $COLUMN_CREATED_AT_STRING TEXT NOT NULL" +
                " , $COLUMN_CREATED_AT_MILLIS INTEGER NOT NULL" +
                " , $COLUMN_EXPIRES_AT_STRING TEXT NOT NULL" +
                " , $COLUMN_EXPIRES_AT_MILLIS INTEGER NOT NULL" +
                " ) "
            )
            db.setTransactionSuccessful()
            Metrics.recordSuccess(MetricMethod.PERSIST, MetricFailureName.METRIC_LOCK_CREATE_SQL_TABLE)
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to create metric_lock table. " + e.message)
            Metrics.recordFailure(MetricMethod.PERSIST, MetricFailureName.METRIC_LOCK_CREATE_SQL_TABLE)
        } finally {
            db.endTransaction()
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // No update method is implemented now. Keep this function empty.
    }

    /**
     * Attempt insert the lock into the persistent store. If the insert fails
     * because an existing record with the specified unique identifier is found, an
     * @see MetricAlreadyEmittedError error will be thrown.
     *
     * @param id Unique identifier for a metric to be locked.
     * @param value metric value.
     * @param metricContext This is used to categorize different instances of metric emission.
     * @param expirationTimestamp timestamp when this metric gets expire in ms.
     *
     * @return boolean
     *       true if metric reservation inserted into persistent store
     *       false if metric reservation failed to insert into persistent store
     */
    @Throws(MetricAlreadyEmittedError::class, UnableToLockMetricError::class)
    fun attemptInsert(id: String, metricContext: String, value : Float, expirationTimestamp: Long): Boolean {
        val currentTimestamp = System.currentTimeMillis()
        // Readable copies of both times are stored beside the millisecond columns; only the
        // millisecond columns are used for expiry.
        val createdAt = Date(Timestamp(currentTimestamp).time).toString()
        val expiresAt = Date(Timestamp(expirationTimestamp).time).toString()

        val values = ContentValues()
        values.put(COLUMN_ID, id)
        values.put(COLUMN_VALUE, value)
        values.put(COLUMN_CONTEXT, metricContext)
        values.put(COLUMN_CREATED_AT_STRING, createdAt)
        values.put(COLUMN_CREATED_AT_MILLIS, currentTimestamp)
        values.put(COLUMN_EXPIRES_AT_STRING, expiresAt)
        values.put(COLUMN_EXPIRES_AT_MILLIS, expirationTimestamp)

        try {
            // insertOrThrow turns a duplicate id into SQLiteConstraintException rather than a -1
            // return.
            val rowId = writableDatabase.insertOrThrow(TABLE_NAME, null, values)
            if (rowId == -1L) {
                Logger.e(TAG, "Failed persisting metric lock record for $id")
                return false
            } else if (rowId % CLEANUP_ON_MULTIPLE == 0L) {
                // Runs in the background so the caller's insert returns without waiting for the
                // delete.
                GlobalScope.launch {
                    // Takes its own time when the coroutine runs, not the insert time.
                    val cleanupTimestamp = System.currentTimeMillis()
                    Logger.d(TAG, "Cleaning up metric locks prior to $cleanupTimestamp")
                    deleteExpired(cleanupTimestamp)
                }
            }
            return true
        } catch (e: SQLiteConstraintException) {
            Logger.e(TAG, "Existing use of the unique identifier. " + e.message)
            throw MetricAlreadyEmittedError("Metric [id: $id] already exists with value [value: $value]")
        } catch (e: SQLiteException) {
            Logger.e(TAG, "Unable to insert metric lock record. " + e.message)
            throw UnableToLockMetricError("Insert metric lock record failed. " + e.message)
        }
    }

    /**
     * Delete any locks that have expired prior to a specified time.
     *
     * @param priorTo - will delete all of the metric locks that expired prior to this
     */
    fun deleteExpired(priorTo: Long) : Int {
        val db = writableDatabase
        var numDeletions = 0
        try {
            db.beginTransaction()
            // Expire any locks that have passed expiration timestamp
            numDeletions = db.delete(
                TABLE_NAME,
                "$COLUMN_EXPIRES_AT_MILLIS <= ?",
                arrayOf(priorTo.toString())
            )
            db.setTransactionSuccessful()
            Metrics.recordSuccess(MetricMethod.PERSIST,
                MetricFailureName.METRIC_LOCK_EXPIRED_LOCKS_CLEANUP)
        } catch (e: Exception) {
            Logger.e(TAG, "Unable to delete expired lock records")
            Metrics.recordFailure(MetricMethod.PERSIST,
                MetricFailureName.METRIC_LOCK_EXPIRED_LOCKS_CLEANUP)
            // Any failure reports zero deletions; finally still ends the transaction, rolling it
            // back.
            return 0
        } finally {
            db.endTransaction()
        }
        return numDeletions
    }

    /**
     * Close the database and delete its file
     *
     * @return true if database was erased and false otherwise
     */
    fun eraseAll() : Boolean {
        val db = writableDatabase
        val dbPath = db.path
        // The helper must be closed before its file is removed; a later writableDatabase call
        // reopens and recreates an empty database.
        close()
        return SQLiteDatabase.deleteDatabase(File(dbPath))
    }
}
