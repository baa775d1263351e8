/*
 * Stores one row per session in a single SQLite table, `upload_config`, through one shared helper
 * per process that callers get from `getInstance`. The table's schema comes from the `Columns`
 * enum: `onCreate` builds the whole table from it, and `onUpgrade` adds the columns introduced in
 * versions 2 and 3. `create` inserts a row. The retrieve methods turn rows back into
 * `DatamartUploadParam` through `createUploadParamObjectFromCursor`. `delete` and `restore` set
 * and clear `deleted_timestamp` without removing the row, the update methods change the
 * continuous-improvement fields, and `eraseAll` closes the helper and deletes the whole database
 * file.
 */
package com.amazon.sentiment.persistence.datamart

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.amazon.sentiment.instrumentation.Logger

import java.io.File

/**
 * Responsible for all database operations.
 *
 * Only one instance of this per process should ever be created.
 *
 * If you need to access it from multiple threads within the same process, then
 * pass around the single instance created with [getInstance].
 */
internal class UploadParamPersistor private constructor (context: Context) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {
    companion object {
        /**
         * Raising this value makes `SQLiteOpenHelper` call `onUpgrade` on devices that still hold
         * an older file, so each bump needs a matching block there.
         */
        private const val DATABASE_VERSION = 3
        private const val DATABASE_NAME = "datamartUploadConfig.db"
        /**
         * Built from every enum entry in declaration order, e.g. "CREATE TABLE upload_config (
         * session_id TEXT PRIMARY KEY , journal_path TEXT NOT NULL , ... ) ", so a fresh database
         * always gets the full current schema.
         */
        private val SQL_CREATE_TABLE_UPLOAD_PARAM =  "CREATE TABLE ${DatamartUploadParamTable.TABLE_NAME} ( " +
                "${DatamartUploadParamTable.Columns.values().map { column ->
                    "${column.columnName} ${column.columnType}"
                }.joinToString(" , ")} ) "

        private var instance: UploadParamPersistor? = null

        /**
         * Will get an instance of the upload param persistor.
         *
         * UploadParamPersistor implements a singleton pattern per process. Accessing
         * this multiple times from different threads within the same process
         * will return the same instance.
         */
        @Synchronized
        fun getInstance(context: Context): UploadParamPersistor {
            // Only the context from the first call is used; later calls return the existing helper
            // and ignore their argument.
            if (instance == null) {
                instance = UploadParamPersistor(context)
            }

            return instance!!
        }
    }

    /**
     * Runs only when the database file does not exist yet; a fresh install at version 3 gets every
     * column here and never goes through `onUpgrade`.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        sqLiteDatabase.beginTransaction()
        try {
            sqLiteDatabase.execSQL(SQL_CREATE_TABLE_UPLOAD_PARAM)
            sqLiteDatabase.setTransactionSuccessful()
        } finally {
            sqLiteDatabase.endTransaction()
        }
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val sqlScripts: MutableList<String> = mutableListOf()

        // The version checks stack: going from 1 to 3 runs both blocks and queues 4 + 2 = 6 ALTER
        // statements, while going from 2 to 3 queues only the 2 duration columns.
        if (oldVersion < 2 && newVersion >= 2) {
            sqlScripts.addAll(DatamartUploadParamTable.newColumnsInV2().map { newColumn ->
                "ALTER TABLE ${DatamartUploadParamTable.TABLE_NAME} ADD COLUMN " +
                        "${newColumn.columnName} ${newColumn.columnType}"
            })
        }

        // SQLite rejects ADD COLUMN for a NOT NULL column unless it has a non-null default, which
        // is why both columns added here declare `DEFAULT 0`.
        if (oldVersion < 3 && newVersion >= 3) {
            sqlScripts.addAll(DatamartUploadParamTable.newColumnsInV3().map { newColumn ->
                "ALTER TABLE ${DatamartUploadParamTable.TABLE_NAME} ADD COLUMN " +
                        "${newColumn.columnName} ${newColumn.columnType}"
            })
        }

        if (sqlScripts.isNotEmpty()) {
            // All ALTER statements run in one transaction, so if one throws, `endTransaction`
            // rolls back every column added so far and the exception propagates.
            sqLiteDatabase.beginTransaction()
            try {
                sqlScripts.forEach { sqLiteDatabase.execSQL(it) }
                sqLiteDatabase.setTransactionSuccessful()
                Logger.d("UploadParamPersistor", "upload_config onUpgrade ${oldVersion}->${newVersion} done.")
            } finally {
                sqLiteDatabase.endTransaction()
            }
        }
    }

    /**
     * Inserts a new entry into the database.
     */
    fun create(uploadParam: DatamartUploadParam): Boolean {
        // Only eight columns are set, so `deleted_timestamp` and both CI segment columns start as
        // NULL. The boolean is stored as the integer 1 or 0, which the mapper reads back with `==
        // 1`.
        val contentValues = ContentValues()

        contentValues.put(DatamartUploadParamTable.Columns.SESSION_ID.columnName, uploadParam.sessionId)
        contentValues.put(DatamartUploadParamTable.Columns.JOURNAL_PATH.columnName, uploadParam.journalPath)
        contentValues.put(DatamartUploadParamTable.Columns.WORKFLOW_TYPE.columnName, uploadParam.workflowType)
        contentValues.put(DatamartUploadParamTable.Columns.IS_WORKFLOW_SUCCESSFUL.columnName, uploadParam.isWorkflowSuccessful)
        contentValues.put(DatamartUploadParamTable.Columns.CREATED_TIMESTAMP.columnName, uploadParam.createdTimestamp)
        contentValues.put(DatamartUploadParamTable.Columns.CONTINUOUS_IMPROVEMENT_STATUS.columnName, uploadParam.continuousImprovementStatus.value)
        contentValues.put(DatamartUploadParamTable.Columns.AUDIO_DURATION_MILLIS.columnName, uploadParam.audioDurationMillis)
        contentValues.put(DatamartUploadParamTable.Columns.SPEECH_DURATION_MILLIS.columnName, uploadParam.speechDurationMillis)

        // `insert` returns -1 instead of throwing on failure, for example when a row with the same
        // primary key `session_id` already exists.
        val result = writableDatabase.insert(DatamartUploadParamTable.TABLE_NAME, null, contentValues)

        if (result == -1L) {
            Logger.e("UploadParamPersistor", "Failed creating $uploadParam in the database")
            return false
        }

        return true
    }

    /**
     * Retrieve all the upload params from the database.
     */
    fun retrieveAll(): List<DatamartUploadParam> {
        // Returns every row, including soft-deleted ones, oldest first. The enum is interpolated
        // by its name, CREATED_TIMESTAMP, which matches `created_timestamp` because SQLite
        // identifiers are case-insensitive.
        val cursor = readableDatabase.query(
            DatamartUploadParamTable.TABLE_NAME,
            DatamartUploadParamTable.allColumns(),
            null,
            null,
            null,
            null,
            "${DatamartUploadParamTable.Columns.CREATED_TIMESTAMP} ASC"
        )

        val uploadParamList = mutableListOf<DatamartUploadParam>()

        cursor?.use {
            if (cursor.count > 0) {
                // A new cursor sits before the first row, so `moveToNext` visits every row
                // starting with the first.
                while (cursor.moveToNext()) {
                    uploadParamList.add(createUploadParamObjectFromCursor(cursor))
                }
            }
        }

        return uploadParamList
    }

    /**
     * Retrieve an entry from the database with a given [sessionId]
     */
    fun retrieveBySessionId(sessionId: String): DatamartUploadParam? {
        // `session_id` is the primary key, so at most one row can match and no ordering is needed.
        val selection = "${DatamartUploadParamTable.Columns.SESSION_ID} = ?"
        val selectionArgs = arrayOf(sessionId)

        val cursor = readableDatabase.query(
            DatamartUploadParamTable.TABLE_NAME,
            DatamartUploadParamTable.allColumns(),
            selection,
            selectionArgs,
            null,
            null,
            null
        )

        cursor?.use {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                return createUploadParamObjectFromCursor(cursor)
            }
        }

        return null
    }

    /**
     * Retrieves an entry from the database with a given [sessionId]
     */
    fun retrieveParamForSessionId(sessionId: String): DatamartUploadParam? {
        val selection = "${DatamartUploadParamTable.Columns.SESSION_ID} = ?"
        val selectionArgs = arrayOf(sessionId.toString())

        // Matches the same single primary-key row as `retrieveBySessionId`, so the ordering here
        // never changes which row is returned.
        val cursor = readableDatabase.query(
            DatamartUploadParamTable.TABLE_NAME,
            DatamartUploadParamTable.allColumns(),
            selection,
            selectionArgs,
            null,
            null,
            "${DatamartUploadParamTable.Columns.CREATED_TIMESTAMP} ASC"
        )

        cursor?.use {  cursor ->
            if (cursor.count != 0) {
                cursor.moveToFirst()
                return createUploadParamObjectFromCursor(cursor)
            }
        }

        return null
    }

    /**
     * Deletes an upload param from the database for a given [sessionId].
     */
    fun delete(sessionId: String): Int {
        // Soft delete: the row stays in the table and is only stamped with the current time, so
        // `restore` can undo it.
        val writableDatabase = writableDatabase

        val contentValues = ContentValues().apply {
            put(DatamartUploadParamTable.Columns.DELETED_TIMESTAMP.columnName, System.currentTimeMillis())
        }

        val deleted = writableDatabase.update(
            DatamartUploadParamTable.TABLE_NAME,
            contentValues,
            "${DatamartUploadParamTable.Columns.SESSION_ID} = ?",
            arrayOf(sessionId)
        )

        // Returns the number of rows changed, which is 0 when no row has this session id. An error
        // is logged only when more than one row was changed.
        if (deleted > 1) {
            Logger.e("UploadParamPersistor", "Deleting upload config for $sessionId deleted $deleted entries. Expected 1")
        }

        return deleted
    }

    /**
     * Restores a deleted entry from the database for a given [sessionId].
     */
    fun restore(sessionId: String): Int {
        // Sets `deleted_timestamp` back to NULL, which the mapper reads as 0.
        val writableDatabase = writableDatabase

        val contentValues = ContentValues().apply {
            putNull(DatamartUploadParamTable.Columns.DELETED_TIMESTAMP.columnName)
        }

        return writableDatabase.update(
            DatamartUploadParamTable.TABLE_NAME,
            contentValues,
            "${DatamartUploadParamTable.Columns.SESSION_ID} = ?",
            arrayOf(sessionId)
        )
    }

    /**
     * Updates the CI status for the session [sessionId]
     */
    fun updateContinuousImprovementStatus(
        sessionId: String,
        status: ContinuousImprovementStatus
    ): Int {
        val writableDatabase = writableDatabase

        val contentValues = ContentValues().apply {
            // Stores the status's `value` string, the same form that
            // `ContinuousImprovementStatus.fromString` parses when a row is read.
            put (DatamartUploadParamTable.Columns.CONTINUOUS_IMPROVEMENT_STATUS.columnName, status.value)
        }

        return writableDatabase.update(
            DatamartUploadParamTable.TABLE_NAME,
            contentValues,
            "${DatamartUploadParamTable.Columns.SESSION_ID} = ?",
            arrayOf(sessionId)
        )
    }

    /**
     * Updates the CI segment metadata for the session [sessionId]
     */
    fun updateContinuousImprovementSegmentMetadata(
        sessionId: String,
        ciSegmentStartTimestamp: Long,
        ciSegmentDurationMillis: Long
    ): Int {
        val writableDatabase = writableDatabase

        // Both segment values are written in one update, so they are never stored half-changed.
        val contentValues = ContentValues().apply {
            put (DatamartUploadParamTable.Columns.CONTINUOUS_IMPROVEMENT_SEGMENT_START_TIMESTAMP.columnName,
                ciSegmentStartTimestamp)
            put(DatamartUploadParamTable.Columns.CONTINUOUS_IMPROVEMENT_SEGMENT_DURATION_MILLIS.columnName,
                ciSegmentDurationMillis)
        }

        return writableDatabase.update(
            DatamartUploadParamTable.TABLE_NAME,
            contentValues,
            "${DatamartUploadParamTable.Columns.SESSION_ID} = ?",
            arrayOf(sessionId)
        )
    }

    /**
     * Erases all of the data from the database.
     */
    fun eraseAll(): Boolean {
        // Opening the writable database here is how the file path is learned. `close` must come
        // before the delete so no open connection holds the file. The next database access reopens
        // the helper, and `onCreate` rebuilds an empty table.
        val database = writableDatabase
        val path = database.path
        close()
        return SQLiteDatabase.deleteDatabase(File(path))
    }

    /**
     * `getLong` returns 0 for a NULL column, so an active row gets `deletedTimestamp` 0. Column
     * indexes are always found because every query selects `allColumns()`.
     */
    private fun createUploadParamObjectFromCursor(cursor: Cursor): DatamartUploadParam {
        return DatamartUploadParam(
            sessionId = cursor.getString(cursor.getColumnIndex(DatamartUploadParamTable.Columns.SESSION_ID.columnName)),
            journalPath = cursor.getString(cursor.getColumnIndex(DatamartUploadParamTable.Columns.JOURNAL_PATH.columnName)),
            workflowType = cursor.getString(cursor.getColumnIndex(DatamartUploadParamTable.Columns.WORKFLOW_TYPE.columnName)),
            isWorkflowSuccessful = cursor.getInt(cursor.getColumnIndex(DatamartUploadParamTable.Columns.IS_WORKFLOW_SUCCESSFUL.columnName)) == 1,
            createdTimestamp = cursor.getLong(cursor.getColumnIndex(DatamartUploadParamTable.Columns.CREATED_TIMESTAMP.columnName)),
            deletedTimestamp = cursor.getLong(cursor.getColumnIndex(DatamartUploadParamTable.Columns.DELETED_TIMESTAMP.columnName)),
            continuousImprovementStatus = ContinuousImprovementStatus.fromString(cursor.getString(
                cursor.getColumnIndex(DatamartUploadParamTable.Columns.CONTINUOUS_IMPROVEMENT_STATUS.columnName)
            )),
            continuousImprovementSegmentStartTimestamp = cursor.getLong(
                cursor.getColumnIndex(DatamartUploadParamTable.Columns.CONTINUOUS_IMPROVEMENT_SEGMENT_START_TIMESTAMP.columnName)
            ).takeIf {
                // Turns 0 into null, so a stored value of exactly 0 cannot be told apart from a
                // value that was never set.
                it != 0L
            },
            continuousImprovementSegmentDurationMillis = cursor.getLong(
                cursor.getColumnIndex(DatamartUploadParamTable.Columns.CONTINUOUS_IMPROVEMENT_SEGMENT_DURATION_MILLIS.columnName)
            ).takeIf {
                it != 0L
            },
            audioDurationMillis = cursor.getLong(cursor.getColumnIndex(
                DatamartUploadParamTable.Columns.AUDIO_DURATION_MILLIS.columnName
            )),
            speechDurationMillis = cursor.getLong(cursor.getColumnIndex(
                DatamartUploadParamTable.Columns.SPEECH_DURATION_MILLIS.columnName
            )),
        )
    }

    internal object DatamartUploadParamTable {
        /**
         * Declaration order sets column order both in the CREATE statement and in `allColumns`. A
         * new column needs an entry here, a `newColumnsInV…` list and a version bump.
         */
        enum class Columns(val columnName: String, val columnType: String) {
            SESSION_ID("session_id", "TEXT PRIMARY KEY"),
            JOURNAL_PATH("journal_path", "TEXT NOT NULL"),
            WORKFLOW_TYPE("workflow_type", "TEXT NOT NULL"),
            IS_WORKFLOW_SUCCESSFUL("is_workflow_successful", "INTEGER NOT NULL"),
            CREATED_TIMESTAMP("created_timestamp", "INTEGER NOT NULL"),
            DELETED_TIMESTAMP("deleted_timestamp", "INTEGER"),
            /**
             * The default lets rows that existed before version 2 receive a valid status when the
             * column is added.
             */
            CONTINUOUS_IMPROVEMENT_STATUS(
                "continuous_improvement_status",
                "TEXT DEFAULT '${ContinuousImprovementStatus.NOT_USED.value}' NOT NULL"
            ),
            CONTINUOUS_IMPROVEMENT_SEGMENT_START_TIMESTAMP(
                "continuous_improvement_segment_start_timestamp",
                "INTEGER"
            ),
            CONTINUOUS_IMPROVEMENT_SEGMENT_DURATION_MILLIS(
                "continuous_improvement_segment_duration_millis",
                "INTEGER"
            ),
            AUDIO_DURATION_MILLIS("audio_duration_millis", "INTEGER NOT NULL DEFAULT 0"),
            SPEECH_DURATION_MILLIS("speech_duration_millis", "INTEGER NOT NULL DEFAULT 0")
        }

        const val TABLE_NAME = "upload_config"

        /**
         * Used as the projection of every query, so the mapper can find each column by name.
         */
        fun allColumns(): Array<String> {
            return Columns.values().map { column -> column.columnName }.toTypedArray()
        }

        /**
         * Columns that `onUpgrade` adds when moving from version 1 to version 2 or later.
         */
        fun newColumnsInV2(): Array<Columns> {
            return arrayOf(
                Columns.DELETED_TIMESTAMP,
                Columns.CONTINUOUS_IMPROVEMENT_STATUS,
                Columns.CONTINUOUS_IMPROVEMENT_SEGMENT_START_TIMESTAMP,
                Columns.CONTINUOUS_IMPROVEMENT_SEGMENT_DURATION_MILLIS,
            )
        }

        /**
         * Columns that `onUpgrade` adds when moving from a version below 3 to version 3 or later.
         */
        fun newColumnsInV3(): Array<Columns> {
            return arrayOf(
                Columns.AUDIO_DURATION_MILLIS,
                Columns.SPEECH_DURATION_MILLIS
            )
        }
    }

}
