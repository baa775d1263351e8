package com.amazon.sentiment.persistence

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import com.amazon.sentiment.common.MlisUploadState
import com.amazon.sentiment.common.Session
import com.amazon.sentiment.common.SessionMode
import com.amazon.sentiment.common.SessionStatus
import com.amazon.sentiment.common.VbmScore
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.util.UUID

/**
 * Creates the "where" expression for single queries that include a single comparison for the value of the column.
 * This can be used with the select, delete, and update methods in the SQLiteDatabase helper class
 *
 * @param column - the name of the column to be included in the selection query
 *
 * @return a where expression that takes the form: <column> = ?
 */
internal fun createSelectionWhereEqualTo(column: String) : String {
    // Leaves a single ? placeholder, so the caller passes the compared value as a bound argument
    // rather than in the SQL text.
    return "$column = ?"
}

const val SESSION_PERSISTOR_TAG = "SessionPersistor"
/**
 * Raising this value requires a matching newColumnsInVn function and an if block in onUpgrade.
 * Without them, existing databases will lack the new columns.
 */
const val DATABASE_VERSION = 4

/**
 * Persists [Session]s to the database.
 */
class SessionPersistor private constructor(context: Context) : SQLiteOpenHelper(
    context,
    "sessions.db",
    null,
    DATABASE_VERSION
) {

    companion object {
        private var instance: SessionPersistor? = null

        /**
         * Only one helper per process is created, so every caller shares the same database
         * connection. Later context arguments are ignored once the instance exists.
         */
        @Synchronized
        fun getInstance(context: Context): SessionPersistor {
            // The context passed first is kept for the life of the process.
            return instance ?: SessionPersistor(context).also {
                instance = it
            }
        }

        /**
         * A single ObjectMapper is shared by all reads and writes. JSON written by create and
         * update must stay readable by the matching readValue types in fromDbCursor.
         */
        private val objectMapper = ObjectMapper()

        /**
         * String object that creates the sessions table query.
         */
        private val SQL_CREATE_TABLE_SESSIONS = "CREATE TABLE sessions ( ${SessionsTable.Columns.values()
            .map { "${it.columnName} ${it.columnType}" }.joinToString(" , ")} ) "
    }


    /**
     * Table containing data points for a list of individual [Session]s
     */
    object SessionsTable {
        /**
         * Every column should have a reference to a [String] object
         * that will be used to construct the database
         */
        enum class Columns(val columnName: String, val columnType: String) {
            // Do note that the columns are not guaranteed to follow the same sequence as defined
            // in the order of fields within the class. Do query using column names
            _ID("_id", "TEXT PRIMARY KEY"),
            ACTIVATION("activation", "REAL NOT NULL"),
            VALENCE("valence", "REAL NOT NULL"),
            SEGMENT_COUNT("segment_count", "INTEGER NOT NULL"),
            DURATION_MILLIS("duration_millis", "INTEGER NOT NULL"), // Duration in milliseconds
            START_TIMESTAMP("start_timestamp", "INTEGER NOT NULL"),
            DESCRIPTORS("descriptors", "TEXT NOT NULL"), // Store array of Strings in JSON format
            VBM_SCORE("vbm_score", "TEXT NOT NULL"), // Store VbmScore object in JSON format
            EMOTION_CATEGORY("emotion_category", "TEXT NOT NULL"), // Store Array<Float> object in JSON format
            MLIS_UPLOAD_STATE("mlis_upload_state", "TEXT NOT NULL"), // Store MlisUploadState object in JSON format
            MLIS_UPLOAD_ID("mlis_upload_id", "TEXT"),
            // Start with db version 2: clusters, descriptor_flags, positivity, energy, two_d_bin, two_d_bin_dist, speech_amount, confidence
            CLUSTERS("clusters", "TEXT DEFAULT '[]' NOT NULL"), // Store Array<Float> object in JSON format
            DESCRIPTOR_FLAGS("descriptor_flags", "TEXT DEFAULT '[]' NOT NULL"), // Store Array<Float> object in JSON format
            POSITIVITY("positivity", "REAL DEFAULT 0 NOT NULL"),
            ENERGY("energy", "REAL DEFAULT 0 NOT NULL"),
            TWO_D_BIN("two_d_bin", "TEXT DEFAULT '[]' NOT NULL"),
            TWO_D_BIN_DIST("two_d_bin_dist", "TEXT DEFAULT '[]' NOT NULL"),
            SPEECH_AMOUNT("speech_amount", "REAL DEFAULT 0 NOT NULL"),
            CONFIDENCE("confidence", "REAL DEFAULT 0 NOT NULL"),
            /**
             * This DEFAULT value is what rows created before this column existed receive on
             * upgrade.
             */
            MODE("mode", "INTEGER DEFAULT 737 NOT NULL"),
            STATUS("status", "INTEGER DEFAULT 200 NOT NULL")
        }

        /**
         * Return a string array of the column names constructed from the Columns enum
         */
        fun allColumns(): Array<String> =
            Columns.values().map { it.columnName }.toTypedArray()

        // Update the following methods when the database changes.

        fun newColumnsInV2(): Array<Columns> = arrayOf(
            Columns.CLUSTERS,
            Columns.DESCRIPTOR_FLAGS,
            Columns.POSITIVITY,
            Columns.ENERGY,
            Columns.TWO_D_BIN,
            Columns.TWO_D_BIN_DIST,
            Columns.SPEECH_AMOUNT,
            Columns.CONFIDENCE)

        /**
         * Each of these lists must name exactly the columns first added in that version. A column
         * listed twice, or a column that already exists, makes ALTER TABLE fail and rolls back the
         * whole upgrade.
         */
        fun newColumnsInV3(): Array<Columns> = arrayOf(Columns.MODE)

        fun newColumnsInV4(): Array<Columns> = arrayOf(Columns.STATUS)
    }


    override fun onCreate(db: SQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL(SQL_CREATE_TABLE_SESSIONS)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Each block adds only the columns introduced after oldVersion and up to newVersion. A jump
     * from 1 to 4 therefore runs the V2, V3 and V4 additions in that order, while a jump from 3 to
     * 4 adds only STATUS.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val alterCommands: MutableList<String> = mutableListOf()

        // To add more database versions, add functions to the SessionsTable object above and
        // a new if statement here.
        if (oldVersion < 2 && newVersion >= 2) {
            alterCommands += SessionsTable.newColumnsInV2()
                .map { "ALTER TABLE sessions ADD COLUMN ${it.columnName} ${it.columnType}" }
        }
        if (oldVersion < 3 && newVersion >= 3) {
            alterCommands += SessionsTable.newColumnsInV3()
                .map { "ALTER TABLE sessions ADD COLUMN ${it.columnName} ${it.columnType}" }
        }
        if (oldVersion < 4 && newVersion >= 4) {
            alterCommands += SessionsTable.newColumnsInV4()
                .map { "ALTER TABLE sessions ADD COLUMN ${it.columnName} ${it.columnType}" }
        }

        // With no new columns to add, this returns early so no transaction is opened.
        if (alterCommands.isEmpty()) {
            return
        }

        // All ALTER statements share one transaction. If any one fails, none of the columns are
        // kept, and the version is not advanced past oldVersion.
        db.beginTransaction()
        try {
            alterCommands.forEach(db::execSQL)
            db.setTransactionSuccessful()
            Logger.d(SESSION_PERSISTOR_TAG, "sessions onUpgrade $oldVersion->$newVersion done.")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Persists [session] into the Sessions table in the database
     *
     * @return The ID String that can be used to read the newly created Session from the database
     */
    fun create(session: Session): String {
        // The row key is a random UUID string rather than the SQLite row id, so callers must keep
        // the returned String to find the row again.
        val newId = UUID.randomUUID().toString()
        val values = ContentValues()
        // TODO: iterate through all columns with if-else statement instead
        values.put(SessionsTable.Columns._ID.columnName, newId)
        values.put(SessionsTable.Columns.ACTIVATION.columnName, session.activation)
        values.put(SessionsTable.Columns.VALENCE.columnName, session.valence)
        values.put(SessionsTable.Columns.SEGMENT_COUNT.columnName, session.segmentCount)
        values.put(SessionsTable.Columns.DURATION_MILLIS.columnName, session.durationMillis)
        values.put(SessionsTable.Columns.START_TIMESTAMP.columnName, session.startTimestamp)
        values.put(
            SessionsTable.Columns.DESCRIPTORS.columnName, objectMapper.writeValueAsString(
                session.descriptors
            )
        )
        values.put(
            SessionsTable.Columns.VBM_SCORE.columnName, objectMapper.writeValueAsString(
                session.vbmScore
            )
        )
        values.put(
            SessionsTable.Columns.EMOTION_CATEGORY.columnName, objectMapper.writeValueAsString(
                session.emotionCategory
            )
        )
        values.put(
            SessionsTable.Columns.MLIS_UPLOAD_STATE.columnName, objectMapper.writeValueAsString(
                session.mlisUploadState
            )
        )
        values.put(
            SessionsTable.Columns.MLIS_UPLOAD_ID.columnName, session.mlisUploadId
        )
        values.put(
            SessionsTable.Columns.CLUSTERS.columnName, objectMapper.writeValueAsString(
                session.clusters))
        values.put(
            SessionsTable.Columns.DESCRIPTOR_FLAGS.columnName, objectMapper.writeValueAsString(
                session.descriptorFlags))
        values.put(
            SessionsTable.Columns.POSITIVITY.columnName, session.positivity)
        values.put(
            SessionsTable.Columns.ENERGY.columnName, session.energy)
        values.put(
            SessionsTable.Columns.TWO_D_BIN.columnName, objectMapper.writeValueAsString(
                session.twoDBin))
        values.put(
            SessionsTable.Columns.TWO_D_BIN_DIST.columnName, objectMapper.writeValueAsString(
                session.twoDBinDist))
        values.put(
            SessionsTable.Columns.SPEECH_AMOUNT.columnName, session.speechAmount)
        values.put(
            SessionsTable.Columns.CONFIDENCE.columnName, session.confidence)
        values.put(
            SessionsTable.Columns.MODE.columnName, session.mode.value)
        values.put(
            SessionsTable.Columns.STATUS.columnName, session.status.value)
        // insert returns -1 on failure instead of throwing. The check below turns that result into
        // a metric and an exception.
        val rowId = writableDatabase.insert("sessions", null, values)

        if (rowId != -1L) {
            Metrics.recordSuccess(MetricMethod.PERSIST, MetricFailureName.SESSION_CREATE)
            return newId
        } else {
            Metrics.recordFailure(MetricMethod.PERSIST, MetricFailureName.SESSION_CREATE)
            throw SQLiteException("An error occurred persisting this Session into the database")
        }
    }

    /**
     * Reads a [Session] from the database given the [sessionId] representing a specific session
     *
     * @throws SQLiteException if an error occurred when attempting to read from the database
     * @return The [Session], or null if not found
     */
    fun read(sessionId: String): Session? {
        val dbCursor = readableDatabase.query(
            "sessions",
            SessionsTable.allColumns(),
            createSelectionWhereEqualTo(SessionsTable.Columns._ID.columnName),
            arrayOf(sessionId),
            null,
            null,
            null
        )

        // use closes the cursor on every path, including the early return and any exception thrown
        // by fromDbCursor.
        dbCursor.use { cursor ->
            if (cursor == null || cursor.count == 0) {
                // TODO: Error logging
                Metrics.recordError(
                    MetricMethod.PERSIST,
                    MetricErrorName.SESSION_READ_NOT_FOUND
                )
                return null
            }

            // The _id is unique, so only the first row is read.
            cursor.moveToFirst()
            return fromDbCursor(cursor)
        }
    }

    /**
     * Returns all sessions from the database in a list of pairs specifying the [String] ID
     * and the [Session] itself, ordered by timestamp
     */
    fun getAllSessions(includeEmpty: Boolean = false): List<Pair<String, Session>> {
        // By default, rows with no segments and any status other than NORMAL are filtered out.
        // With includeEmpty, every row is returned, including soft-deleted ones.
        val dbCursor = writableDatabase.query(
            "sessions",
            SessionsTable.allColumns(),
            if (includeEmpty) null else SessionsTable.Columns.SEGMENT_COUNT.columnName + " > ? AND " +
                    SessionsTable.Columns.STATUS.columnName + " = ?",
            if (includeEmpty) null else arrayOf("0", SessionStatus.NORMAL.value.toString()),
            null,
            null,
            SessionsTable.Columns.START_TIMESTAMP.columnName + " DESC" // Latest in front
        )
        dbCursor.use { cursor ->
            val list: MutableList<Pair<String, Session>> = mutableListOf()
            // An empty or null cursor yields an empty list rather than null.
            if (cursor == null || cursor.count <= 0) {
                // TODO: Error logging

            } else {
                // The cursor starts before the first row, so moveToNext both advances to the first
                // row and ends the loop after the last one.
                while (cursor.moveToNext()) {
                    val session = fromDbCursor(cursor)
                    val id = getIdFromDbCursor(cursor)
                    list += Pair(id, session)
                }
            }
            return list
        }
    }

    /** Returns list of sessions between startTime and endTime, limited by size number of sessions*/
    fun getSessions(startTime: Long, endTime: Long, size: Int):
            List<Pair<String, Session>> {
        // The range is half-open: startTime is included and endTime is excluded. Adjacent windows
        // therefore never return the same session twice.
        val dbCursor = readableDatabase.query(
            "sessions",
            SessionsTable.allColumns(),
            SessionsTable.Columns.START_TIMESTAMP.columnName + " >= ? AND " +
                    SessionsTable.Columns.START_TIMESTAMP.columnName + " < ? AND " +
            getDisplaySessionsWhereCondition(),
            arrayOf(startTime.toString(), endTime.toString()),
            null,
            null,
            SessionsTable.Columns.START_TIMESTAMP.columnName + " ASC",
            size.toString()
        )
        dbCursor.use { cursor ->
            val list: MutableList<Pair<String, Session>> = mutableListOf()
            if (cursor == null || cursor.count <= 0) {
                // TODO: Error logging
            } else {
                while (cursor.moveToNext()) {
                    val session = fromDbCursor(cursor)
                    val id = getIdFromDbCursor(cursor)
                    list += Pair(id, session)
                }
            }
            return list
        }
    }

    /** Returns list of sessions with a given status between startTime and endTime.
     * Note: this call does not support limit.*/
    fun getSessionsByStatus(startTime: Long, endTime: Long, status: SessionStatus):
            List<Pair<String, Session>> {
        // Column identifiers in SQLite are case-insensitive, so the enum's own name matches the
        // lower-case "status" column here.
        val dbCursor = readableDatabase.query(
            "sessions",
            SessionsTable.allColumns(),
            SessionsTable.Columns.START_TIMESTAMP.columnName + " >= ? AND " +
                    SessionsTable.Columns.START_TIMESTAMP.columnName + " < ? AND " +
                    SessionsTable.Columns.STATUS + " = ?",
            arrayOf(startTime.toString(), endTime.toString(), status.value.toString()),
            null,
            null,
            SessionsTable.Columns.START_TIMESTAMP.columnName + " ASC",
        )
        dbCursor.use { cursor ->
            val list: MutableList<Pair<String, Session>> = mutableListOf()
            if (cursor == null || cursor.count <= 0) {
                // TODO: Error logging
            } else {
                while (cursor.moveToNext()) {
                    val session = fromDbCursor(cursor)
                    val id = getIdFromDbCursor(cursor)
                    list += Pair(id, session)
                }
            }
            return list
        }
    }

    /** Returns the number of sessions between startTime and endTime
     * that should be displayed on UI */
    fun getSessionCount(startTime: Long, endTime: Long): Int {
        // COUNT(*) always yields exactly one row, so the loop reads that single value. A window
        // with no matches gives 0.
        val dbCursor = readableDatabase.query(
            "sessions",
            arrayOf("COUNT(*)"),
            SessionsTable.Columns.START_TIMESTAMP.columnName + " >= ? AND " +
                    SessionsTable.Columns.START_TIMESTAMP.columnName + " < ? AND " +
                    getDisplaySessionsWhereCondition(),
            arrayOf(startTime.toString(), endTime.toString()),
            null,
            null,
            null
        )
        dbCursor.use { cursor ->
            var sessionCount = 0
            if (cursor != null && cursor.count > 0) {
                while (cursor.moveToNext()) {
                    sessionCount = cursor.getInt(0)
                }
            }
            return sessionCount
        }
    }

    // Any empty or deleted sessions should not be displayed on UI.
    // Except manual sessions which represent user input.
    internal fun getDisplaySessionsWhereCondition() = " (" +
            "(" + SessionsTable.Columns.STATUS.columnName + " = " + SessionStatus.NORMAL.value +
            " AND " + SessionsTable.Columns.SEGMENT_COUNT.columnName + " > 0) " +
            " OR (" + SessionsTable.Columns.MODE.columnName + " = " + SessionMode.MANUAL.value +
            " AND " + SessionsTable.Columns.STATUS.columnName +
            " != " + SessionStatus.DELETED.value + "))"


    /**
     * Overrides a row in the database with the same ID with [newSession].
     * Creates a new [Session] with the specified ID if none exists
     *
     * This method will never update the ID of any [Session] in the database
     *
     * @throws [SQLiteException] if any error occurred when updating Session
     */
    fun update(sessionId: String, newSession: Session) {
        val values = ContentValues()
        // The primary key is set explicitly so that replace targets the existing row. Without it,
        // the row's _id would be missing and the write could not match or create the intended row.
        values.put(SessionsTable.Columns._ID.columnName, sessionId)
        values.put(SessionsTable.Columns.ACTIVATION.columnName, newSession.activation)
        values.put(SessionsTable.Columns.VALENCE.columnName, newSession.valence)
        values.put(SessionsTable.Columns.SEGMENT_COUNT.columnName, newSession.segmentCount)
        values.put(SessionsTable.Columns.DURATION_MILLIS.columnName, newSession.durationMillis)
        values.put(SessionsTable.Columns.START_TIMESTAMP.columnName, newSession.startTimestamp)
        values.put(SessionsTable.Columns.DESCRIPTORS.columnName, objectMapper.writeValueAsString(
            newSession.descriptors))
        values.put(SessionsTable.Columns.VBM_SCORE.columnName, objectMapper.writeValueAsString(
            newSession.vbmScore))
        values.put(SessionsTable.Columns.EMOTION_CATEGORY.columnName, objectMapper.writeValueAsString(
            newSession.emotionCategory))
        values.put(SessionsTable.Columns.MLIS_UPLOAD_STATE.columnName, objectMapper.writeValueAsString(
            newSession.mlisUploadState))
        values.put(SessionsTable.Columns.MLIS_UPLOAD_ID.columnName, newSession.mlisUploadId)
        values.put(SessionsTable.Columns.CLUSTERS.columnName, objectMapper.writeValueAsString(
            newSession.clusters))
        values.put(SessionsTable.Columns.DESCRIPTOR_FLAGS.columnName, objectMapper.writeValueAsString(
            newSession.descriptorFlags))
        values.put(SessionsTable.Columns.POSITIVITY.columnName, newSession.positivity)
        values.put(SessionsTable.Columns.ENERGY.columnName, newSession.energy)
        values.put(SessionsTable.Columns.TWO_D_BIN.columnName, objectMapper.writeValueAsString(
            newSession.twoDBin))
        values.put(SessionsTable.Columns.TWO_D_BIN_DIST.columnName, objectMapper.writeValueAsString(
            newSession.twoDBinDist))
        values.put(SessionsTable.Columns.SPEECH_AMOUNT.columnName, newSession.speechAmount)
        values.put(SessionsTable.Columns.CONFIDENCE.columnName, newSession.confidence)
        values.put(SessionsTable.Columns.MODE.columnName, newSession.mode.value)
        values.put(SessionsTable.Columns.STATUS.columnName, newSession.status.value)
        // The replace method automatically inserts a new row if there isn't
        // any rows in the database with the same ID
        val rowId = this.writableDatabase.replace("sessions", null, values)
        if (rowId != -1L) {
            Metrics.recordSuccess(MetricMethod.PERSIST, MetricFailureName.SESSION_UPDATE)
        } else {
            Metrics.recordFailure(MetricMethod.PERSIST, MetricFailureName.SESSION_UPDATE)
            // TODO: Include more information in the exception, such as column name

            throw SQLiteException("An error occurred updating existing ID: $sessionId " +
                    "to new session: $newSession")
        }
    }

    /**
     * Deletes a specified session from the database
     *
     * @return The number of rows affected
     */
    fun delete(sessionId: String): Int {
        val updatedRows: Int = this.writableDatabase.delete(
            "sessions",
            createSelectionWhereEqualTo(SessionsTable.Columns._ID.columnName),
            arrayOf(sessionId)
        )

        // Because _id is the primary key, one id matches at most one row. Zero means the id was
        // not found, which is recorded as a failure but does not throw.
        when (updatedRows) {
            0 -> {
                Metrics.recordFailure(MetricMethod.PERSIST, MetricFailureName.SESSION_DELETE)
                // TODO: Add error logging
            }
            1 -> Metrics.recordSuccess(MetricMethod.PERSIST, MetricFailureName.SESSION_DELETE)
            else -> {
                // TODO: Add error logging
                throw SQLiteException(
                    "One session ID points to more than one session"
                )
            }
        }
        return updatedRows
    }

    /**
     * This only marks the row DELETED and keeps it, so display queries hide it.
     * getSessionsByStatus with DELETED still returns it. The result is the number of rows changed,
     * 0 if the id is unknown.
     */
    fun softDelete(sessionId: String): Int = this.writableDatabase.update(
        "sessions",
        ContentValues().apply {
            put(SessionsTable.Columns.STATUS.columnName, SessionStatus.DELETED.value)
        },
        createSelectionWhereEqualTo(SessionsTable.Columns._ID.columnName),
        arrayOf(sessionId)
    )

    /**
     * Erases all database files.
     * Returns true if the database was successfully deleted, false otherwise.
     */
    fun eraseAll(): Boolean {
        // The path must be read before close(), because close() drops the open database this
        // property comes from.
        val dbFilePath = writableDatabase.path
        // The helper is closed first so no open connection holds the files while they are removed.
        // A later call to writableDatabase recreates an empty database through onCreate.
        close()

        // deleteDatabase also removes journal and related files next to the main file, not only
        // the .db file.
        return SQLiteDatabase.deleteDatabase(File(dbFilePath))
    }

    /**
     * Returns a Session object from the database cursor [cursor] that is passed into this
     * method. This method does not close this cursor.
     */
    private fun fromDbCursor(cursor: Cursor): Session {
        // Columns are looked up by name, not position, because the projection order is not
        // guaranteed to match the enum order.
        val session = Session()
        try {
            session.activation =
                cursor.getFloat(cursor.getColumnIndex(SessionsTable.Columns.ACTIVATION.columnName))
            session.valence =
                cursor.getFloat(cursor.getColumnIndex(SessionsTable.Columns.VALENCE.columnName))
            session.segmentCount =
                cursor.getInt(cursor.getColumnIndex(SessionsTable.Columns.SEGMENT_COUNT.columnName))
            session.durationMillis =
                cursor.getLong(cursor.getColumnIndex(SessionsTable.Columns.DURATION_MILLIS.columnName))
            session.startTimestamp =
                cursor.getLong(cursor.getColumnIndex(SessionsTable.Columns.START_TIMESTAMP.columnName))

            // A null or malformed JSON string makes Jackson throw its own exception, which is not
            // a SQLiteException. It is not caught here, so no SESSION_READ failure is recorded for
            // it.
            session.descriptors = objectMapper.readValue(cursor.getString(cursor.getColumnIndex(
                SessionsTable.Columns.DESCRIPTORS.columnName)), Array<String>::class.java)
            session.vbmScore = objectMapper.readValue(cursor.getString(cursor.getColumnIndex(
                SessionsTable.Columns.VBM_SCORE.columnName)), VbmScore::class.java)
            session.emotionCategory = objectMapper.readValue(cursor.getString(cursor.getColumnIndex(
                SessionsTable.Columns.EMOTION_CATEGORY.columnName)), FloatArray::class.java)
            session.mlisUploadState = objectMapper.readValue(cursor.getString(cursor.getColumnIndex(
                SessionsTable.Columns.MLIS_UPLOAD_STATE.columnName)), MlisUploadState::class.java)
            session.mlisUploadId =
                cursor.getString(cursor.getColumnIndex(SessionsTable.Columns.MLIS_UPLOAD_ID.columnName))
            session.clusters = objectMapper.readValue(cursor.getString(cursor.getColumnIndex(
                SessionsTable.Columns.CLUSTERS.columnName)), FloatArray::class.java)
            session.descriptorFlags = objectMapper.readValue(cursor.getString(cursor.getColumnIndex(
                SessionsTable.Columns.DESCRIPTOR_FLAGS.columnName)), FloatArray::class.java)
            session.positivity =
                cursor.getFloat(cursor.getColumnIndex(SessionsTable.Columns.POSITIVITY.columnName))
            session.energy =
                cursor.getFloat(cursor.getColumnIndex(SessionsTable.Columns.ENERGY.columnName))
            session.twoDBin = objectMapper.readValue(cursor.getString(cursor.getColumnIndex(
                SessionsTable.Columns.TWO_D_BIN.columnName)), FloatArray::class.java)
            session.twoDBinDist = objectMapper.readValue(cursor.getString(cursor.getColumnIndex(
                SessionsTable.Columns.TWO_D_BIN_DIST.columnName)), FloatArray::class.java)
            session.speechAmount =
                cursor.getFloat(cursor.getColumnIndex(SessionsTable.Columns.SPEECH_AMOUNT.columnName))
            session.confidence =
                cursor.getFloat(cursor.getColumnIndex(SessionsTable.Columns.CONFIDENCE.columnName))
            // The stored integers are mapped back through fromInt. Rows added before v3 or v4 read
            // the column DEFAULT values.
            session.mode =
                SessionMode.fromInt(cursor.getInt(cursor.getColumnIndex(SessionsTable.Columns.MODE.columnName)))
            session.status =
                SessionStatus.fromInt(cursor.getInt(cursor.getColumnIndex(SessionsTable.Columns.STATUS.columnName)))
        } catch (exception: SQLiteException) {
            Metrics.recordFailure(MetricMethod.PERSIST, MetricFailureName.SESSION_READ)
            exception.printStackTrace()
            throw exception
        }
        // A success is recorded once per row, so a list query over n rows records n successes.
        Metrics.recordSuccess(MetricMethod.PERSIST, MetricFailureName.SESSION_READ)
        return session
    }

    /**
     * Returns the [String] ID of a database cursor [cursor]
     */
    private fun getIdFromDbCursor(cursor: Cursor): String {
        return cursor.getString(cursor.getColumnIndex(SessionsTable.Columns._ID.columnName))
    }
}
