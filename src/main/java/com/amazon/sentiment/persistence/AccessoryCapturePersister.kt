/*
 * Stores accessory audio captures, their audio segments and each segment's blocks in a three-table
 * SQLite database built on SQLiteOpenHelper, reached through one synchronized shared instance.
 * onCreate builds the full current schema in one transaction, while onUpgrade replays only the
 * column changes between the old and new versions. Public methods turn model objects into
 * ContentValues for insert, replace or update, and private builders turn cursor rows back into
 * objects, parsing stored enum names with valueOf. Segments are keyed by capture id plus segment
 * id, and blocks also by block index, so the replace methods overwrite any row with the same key.
 * allBlocksReceived links the tables by comparing a segment's stored block count with the number
 * of block rows saved for it.
 */
package com.amazon.sentiment.persistence

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import java.io.File

/**
 * The private constructor means callers must go through getInstance, so one helper and its
 * connection serve every caller. The Range suppression covers the getColumnIndex results that the
 * builders pass straight to the cursor getters.
 */
@SuppressLint("Range")
internal class AccessoryCapturePersister private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    /**
     * Each read of the capture table requests these columns, and
     * createAccessoryCaptureObjectFromCursor looks every one of them up by name. A column missing
     * from this array would give index -1 in the builder and make the read fail, so the two must
     * stay in step.
     */
    object AccessoryCaptureTable {

        fun allColumns(): Array<String> {
            val allColumns = arrayListOf<String>()
            allColumns.add(COLUMN_ID)
            allColumns.add(COLUMN_CAPTURE_REASON)
            allColumns.add(COLUMN_SEGMENT_COUNT)
            allColumns.add(COLUMN_CAPTURE_PROCESSED)
            allColumns.add(COLUMN_CREATE_TIME)
            allColumns.add(COLUMN_SCHEDULED_TIME)
            allColumns.add(COLUMN_SESSION_ID)
            allColumns.add(COLUMN_CAPTURE_COMPLETED)
            allColumns.add(COLUMN_CAPTURE_START_TIME)
            allColumns.add(COLUMN_CAPTURE_END_TIME)

            return allColumns.toTypedArray()
        }
    }

    /**
     * The segment table also has all_blocks_received, but it is left out of this list because no
     * builder reads it back.
     */
    object AccessoryAudioSegmentTable {

        fun allColumns(): Array<String> {
            val allColumns = arrayListOf<String>()
            allColumns.add(COLUMN_SEGMENT_ID)
            allColumns.add(COLUMN_CAPTURE_ID)
            allColumns.add(COLUMN_START_TIME)
            allColumns.add(COLUMN_END_TIME)
            allColumns.add(COLUMN_SEGMENT_INDEX)
            allColumns.add(COLUMN_SEGMENT_COUNT)
            allColumns.add(COLUMN_BLOCK_COUNT)
            allColumns.add(COLUMN_TRANSFER_STATUS)
            allColumns.add(COLUMN_WORKFLOW_STATUS)

            return allColumns.toTypedArray()
        }
    }

    /**
     * Lists the same five columns that createAccessorySegmentBlockObjectFromCursor reads by name.
     */
    object AccessorySegmentBlockTable {

        fun allColumns(): Array<String> {
            val allColumns = arrayListOf<String>()
            allColumns.add(COLUMN_CAPTURE_ID)
            allColumns.add(COLUMN_SEGMENT_ID)
            allColumns.add(COLUMN_BLOCK_INDEX)
            allColumns.add(COLUMN_BLOCK_COUNT)
            allColumns.add(COLUMN_AUDIO_FILE_PATH)

            return allColumns.toTypedArray()
        }
    }

    /**
     * Runs only when no database file exists yet and builds the version-7 schema directly, so a
     * fresh install never goes through onUpgrade. Every column that onUpgrade adds must therefore
     * also appear here. The segment table still declares all_blocks_received as NOT NULL. That is
     * why replaceAccessoryAudioSegment has to supply a value for it, and why the version-4 step in
     * onUpgrade can read it.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        // Create accessory_capture table to persist the information regarding the accessory capture entries.
        val accessoryCaptureQuery =
            "CREATE TABLE $TABLE_NAME_ACCESSORY_CAPTURE " +
                    "( $COLUMN_ID INTEGER PRIMARY KEY , " +
                    "$COLUMN_CAPTURE_REASON TEXT NOT NULL , " +
                    "$COLUMN_SEGMENT_COUNT INTEGER NOT NULL , " +
                    "$COLUMN_CAPTURE_PROCESSED TEXT NOT NULL , " +
                    "$COLUMN_CREATE_TIME INTEGER NOT NULL DEFAULT 0 , " +
                    "$COLUMN_SCHEDULED_TIME INTEGER NOT NULL DEFAULT 0 , " +
                    "$COLUMN_SESSION_ID TEXT NULL, " +
                    "$COLUMN_CAPTURE_COMPLETED INTEGER NOT NULL DEFAULT 0 , " +
                    "$COLUMN_CAPTURE_START_TIME INTEGER NOT NULL DEFAULT 0 , " +
                    "$COLUMN_CAPTURE_END_TIME INTEGER NOT NULL DEFAULT 0 " +
                    " ) "

        // Create accessory audio segment table . Composite primary key defined with unique capture id
        // and segment id to prevent duplication of segments per capture.
        val accessoryAudioSegmentQuery =
            "CREATE TABLE $TABLE_NAME_ACCESSORY_AUDIO_SEGMENT " +
                    "( $COLUMN_SEGMENT_ID TEXT NOT NULL, " +
                    "$COLUMN_CAPTURE_ID INTEGER NOT NULL , " +
                    "$COLUMN_START_TIME INTEGER NOT NULL , " +
                    "$COLUMN_END_TIME INTEGER NOT NULL , " +
                    "$COLUMN_SEGMENT_INDEX INTEGER NOT NULL , " +
                    "$COLUMN_SEGMENT_COUNT INTEGER NOT NULL , " +
                    "$COLUMN_BLOCK_COUNT INTEGER , " +
                    "all_blocks_received INTEGER NOT NULL , " +
                    "$COLUMN_TRANSFER_STATUS TEXT NOT NULL , " +
                    "$COLUMN_WORKFLOW_STATUS TEXT NOT NULL , " +
                    " PRIMARY KEY ($COLUMN_CAPTURE_ID, $COLUMN_SEGMENT_ID) " +
                    ") "

        // Create accessory audio block table. Composite primary key defined with unique capture id
        // and segment id and block ID to prevent duplication of blocks per segment.
        val accessoryAudioBlockQuery =
            "CREATE TABLE $TABLE_NAME_ACCESSORY_SEGMENT_BLOCK " +
                    "( $COLUMN_CAPTURE_ID INTEGER NOT NULL , " +
                    "$COLUMN_SEGMENT_ID TEXT NOT NULL , " +
                    "$COLUMN_BLOCK_INDEX INTEGER NOT NULL , " +
                    "$COLUMN_BLOCK_COUNT INTEGER NOT NULL , " +
                    "$COLUMN_AUDIO_FILE_PATH TEXT NOT NULL , " +
                    "PRIMARY KEY ($COLUMN_CAPTURE_ID, $COLUMN_SEGMENT_ID, $COLUMN_BLOCK_INDEX) " +
                    ") "

        // Create database using transaction where if any statements in the transaction fail, all
        // statements are discarded and no schema is created
        sqLiteDatabase.beginTransaction()
        // If any CREATE fails, the exception skips setTransactionSuccessful, and endTransaction in
        // the finally block rolls back the tables already created.
        try {
            sqLiteDatabase.execSQL(accessoryCaptureQuery)
            sqLiteDatabase.execSQL(accessoryAudioSegmentQuery)
            sqLiteDatabase.execSQL(accessoryAudioBlockQuery)
            // Without this call, endTransaction would roll back all three CREATE statements even
            // though each one succeeded.
            sqLiteDatabase.setTransactionSuccessful()
        } finally {
            sqLiteDatabase.endTransaction()
        }
    }

    /**
     * Called whenever the version number of the database is increased.
     *
     * Note: This method is called during an open database operation.
     *
     * @param sqLiteDatabase - SQLiteDatabase that has already been opened for use.
     * @param oldVersion     - The old database version.
     * @param newVersion     - The new database version.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Statements are collected in version order so they can all run in one transaction and
        // either all apply or all roll back.
        val upgradeList = ArrayList<String>()
        // A downgrade is only logged and counted as a metric. None of the version checks below can
        // match when newVersion is smaller, so the schema is left unchanged.
        if (newVersion < oldVersion) {
            Logger.e(
                COMPONENT_NAME,
                "Database version decreased from version $oldVersion to $newVersion"
            )
            Metrics.recordError(
                MetricMethod.PERSIST,
                MetricErrorName.ACCESSORY_AUDIO_DATABASE_VERSION_DECREASE
            )
        }
        // Each block fires only when the upgrade crosses its version. For example, going from 3 to
        // 7 queues the steps for 4, 5, 6 and 7 in that order, and skips the steps for 2 and 3.
        if (oldVersion < 2 && newVersion >= 2) {
            upgradeList.add("ALTER TABLE ${TABLE_NAME_ACCESSORY_CAPTURE} ADD COLUMN $COLUMN_CREATE_TIME INTEGER NOT NULL DEFAULT 0")
            upgradeList.add("ALTER TABLE ${TABLE_NAME_ACCESSORY_CAPTURE} ADD COLUMN $COLUMN_SCHEDULED_TIME INTEGER NOT NULL DEFAULT 0")
        }
        if (oldVersion < 3 && newVersion >= 3) {
            upgradeList.add("ALTER TABLE ${TABLE_NAME_ACCESSORY_CAPTURE} ADD COLUMN $COLUMN_SESSION_ID TEXT NULL ")
        }
        // The ALTER must be queued before the UPDATE because the UPDATE writes the new column. For
        // example, a segment with all_blocks_received = 1 becomes Complete, and every other
        // segment keeps the Pending default.
        if (oldVersion < 4 && newVersion >= 4) {
            val alterIsComplete = ("ALTER TABLE $TABLE_NAME_ACCESSORY_AUDIO_SEGMENT" +
                    " ADD COLUMN $COLUMN_TRANSFER_STATUS TEXT NOT NULL DEFAULT " +
                    "'${AccessoryAudioSegmentTransferStatus.Pending.name}' ")
            val migrateIsCompleteToEnum = ("UPDATE $TABLE_NAME_ACCESSORY_AUDIO_SEGMENT" +
                    " SET $COLUMN_TRANSFER_STATUS = " +
                    "'${AccessoryAudioSegmentTransferStatus.Complete.name}'" +
                    " WHERE all_blocks_received = 1 ")

            upgradeList.add(alterIsComplete)
            upgradeList.add(migrateIsCompleteToEnum)
        }
        // Captures that exist before this step are all marked completed (1), while rows inserted
        // afterwards get the default 0 unless the caller sets the value.
        if (oldVersion < 5 && newVersion >= 5) {
            upgradeList.add("ALTER TABLE $TABLE_NAME_ACCESSORY_CAPTURE ADD COLUMN $COLUMN_CAPTURE_COMPLETED INTEGER NOT NULL DEFAULT 0 ")
            upgradeList.add("UPDATE $TABLE_NAME_ACCESSORY_CAPTURE SET $COLUMN_CAPTURE_COMPLETED = 1 ")
        }
        // Segments that already exist get the Unprocessed workflow status through the column
        // default.
        if (oldVersion < 6 && newVersion >= 6) {
            upgradeList.add(
                "ALTER TABLE $TABLE_NAME_ACCESSORY_AUDIO_SEGMENT" +
                        " ADD COLUMN $COLUMN_WORKFLOW_STATUS TEXT NOT NULL DEFAULT " +
                        "'${AccessoryAudioSegmentWorkflowStatus.Unprocessed.name}' "
            )
        }
        // Existing captures get 0 for both the capture start and end times.
        if (oldVersion < 7 && newVersion >= 7) {
            upgradeList.add("ALTER TABLE $TABLE_NAME_ACCESSORY_CAPTURE ADD COLUMN $COLUMN_CAPTURE_START_TIME INTEGER NOT NULL DEFAULT 0")
            upgradeList.add("ALTER TABLE $TABLE_NAME_ACCESSORY_CAPTURE ADD COLUMN $COLUMN_CAPTURE_END_TIME INTEGER NOT NULL DEFAULT 0")
        }

        // Skips opening a transaction when no step applies, for example when the upgrade matches
        // none of the version ranges above.
        if (upgradeList.isNotEmpty()) {
            sqLiteDatabase.beginTransaction()
            try {
                // A failing statement throws out of forEach, so setTransactionSuccessful is
                // skipped. endTransaction then undoes every statement in the list, and the
                // exception propagates out of the database open.
                upgradeList.forEach { sqLiteDatabase.execSQL(it) }
                sqLiteDatabase.setTransactionSuccessful()
                Logger.d(
                    COMPONENT_NAME, "$TABLE_NAME_ACCESSORY_CAPTURE onUpgrade $oldVersion->$newVersion done."
                )
            } finally {
                sqLiteDatabase.endTransaction()
            }
        }
    }

    /**
     * The cursor must already be positioned on a row. valueOf throws IllegalArgumentException if a
     * stored status string is not the exact name of an enum constant.
     */
    private fun createAccessoryAudioSegmentObjectFromCursor(cursor: Cursor): AccessoryAudioSegment {
        val blockCountIndex = cursor.getColumnIndex(COLUMN_BLOCK_COUNT)
        val segmentId = cursor.getString(cursor.getColumnIndex(COLUMN_SEGMENT_ID))
        val captureId = cursor.getLong(cursor.getColumnIndex(COLUMN_CAPTURE_ID))
        val startTime = cursor.getLong(cursor.getColumnIndex(COLUMN_START_TIME))
        val endTime = cursor.getLong(cursor.getColumnIndex(COLUMN_END_TIME))
        val segmentIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_SEGMENT_INDEX))
        val segmentCount = cursor.getInt(cursor.getColumnIndex(COLUMN_SEGMENT_COUNT))
        // The NULL check comes first because getInt gives no way to tell a NULL from a real
        // number. Only a true NULL becomes a null blockCount, which allBlocksReceived then treats
        // as not yet known.
        val blockCount = if (cursor.isNull(blockCountIndex)) null else cursor.getInt(blockCountIndex)
        val transferStatus = cursor.getString(cursor.getColumnIndex(COLUMN_TRANSFER_STATUS))
        val transferStatusEnum = AccessoryAudioSegmentTransferStatus.valueOf(transferStatus)
        val workflowStatus = cursor.getString(cursor.getColumnIndex(COLUMN_WORKFLOW_STATUS))
        val workflowStatusEnum = AccessoryAudioSegmentWorkflowStatus.valueOf(workflowStatus)

        return AccessoryAudioSegment(
            segmentId,
            captureId,
            startTime,
            endTime,
            segmentIndex,
            segmentCount,
            blockCount,
            transferStatusEnum,
            workflowStatusEnum)
    }

    /**
     * Builds a capture from the current row. reason and processed are parsed with valueOf and must
     * match enum names exactly, while session_id is the only nullable column and may come back as
     * null.
     */
    private fun createAccessoryCaptureObjectFromCursor(cursor: Cursor): AccessoryCapture {
        val captureId = cursor.getLong(cursor.getColumnIndex(COLUMN_ID))
        val processed = cursor.getString(cursor.getColumnIndex(COLUMN_CAPTURE_PROCESSED))
        val captureProcessed = CaptureProcessed.valueOf(processed)
        val captureReason = CaptureReason.valueOf(
            cursor.getString(cursor.getColumnIndex(COLUMN_CAPTURE_REASON))
        )
        val segmentCount = cursor.getInt(cursor.getColumnIndex(COLUMN_SEGMENT_COUNT))
        val createTime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME))
        val scheduleTime = cursor.getLong(cursor.getColumnIndex(COLUMN_SCHEDULED_TIME))
        val sessionId = cursor.getString(cursor.getColumnIndex(COLUMN_SESSION_ID))
        val captureCompleted = cursor.getInt(cursor.getColumnIndex(COLUMN_CAPTURE_COMPLETED))
        val captureStartTime = cursor.getLong(cursor.getColumnIndex(COLUMN_CAPTURE_START_TIME))
        val captureEndTime = cursor.getLong(cursor.getColumnIndex(COLUMN_CAPTURE_END_TIME))
        return AccessoryCapture(captureId, captureReason, segmentCount,
            captureProcessed, createTime, scheduleTime, sessionId, captureCompleted,
            captureStartTime, captureEndTime)
    }

    /**
     * Builds a block from the current row. Unlike the segment builder, block_count is NOT NULL in
     * this table, so it is read directly.
     */
    private fun createAccessorySegmentBlockObjectFromCursor(cursor: Cursor): AccessorySegmentBlock {
        val captureId = cursor.getLong(cursor.getColumnIndex(COLUMN_CAPTURE_ID))
        val segmentId = cursor.getString(cursor.getColumnIndex(COLUMN_SEGMENT_ID))
        val blockCount = cursor.getInt(cursor.getColumnIndex(COLUMN_BLOCK_COUNT))
        val blockIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_BLOCK_INDEX))
        val audioFilePath = cursor.getString(cursor.getColumnIndex(COLUMN_AUDIO_FILE_PATH))
        return AccessorySegmentBlock(captureId, segmentId, blockIndex, blockCount, audioFilePath)
    }

    /**
     * Uses insert rather than replace, so an id that already exists breaks the primary key and
     * insert returns -1. The call then logs and returns false instead of overwriting the row. The
     * !! on processed and reason throws before any write if either is null.
     */
    fun createAccessoryCapture(capture: AccessoryCapture): Boolean {
        val contentValues = ContentValues()

        contentValues.put(COLUMN_ID, capture.id)
        contentValues.put(COLUMN_CAPTURE_PROCESSED, capture.processed!!.name)
        contentValues.put(COLUMN_CAPTURE_REASON, capture.reason!!.name)
        contentValues.put(COLUMN_SEGMENT_COUNT, capture.segmentCount)
        contentValues.put(COLUMN_CREATE_TIME, capture.appNotificationTime)
        contentValues.put(COLUMN_SCHEDULED_TIME, capture.scheduledTime)
        contentValues.put(COLUMN_SESSION_ID, capture.sessionId)
        contentValues.put(COLUMN_CAPTURE_COMPLETED, capture.captureCompleted)
        contentValues.put(COLUMN_CAPTURE_START_TIME, capture.captureStartTime)
        contentValues.put(COLUMN_CAPTURE_END_TIME, capture.captureEndTime)

        val rowInserted = writableDatabase.insert(
            TABLE_NAME_ACCESSORY_CAPTURE, null, contentValues
        )
        if (rowInserted == -1L) {
            Logger.e(
                COMPONENT_NAME,
                "Failed creating $capture into the database"
            )
            return false
        }
        return true
    }

    /**
     * Looks a capture up by primary key, so the cursor holds at most one row.
     */
    fun readAccessoryCapture(captureId: Long): AccessoryCapture? {
        val cursor = readableDatabase.query(
            /* table = */ TABLE_NAME_ACCESSORY_CAPTURE,
            /* columns = */ AccessoryCaptureTable.allColumns(),
            /* selection = */ createSelectionWhereEqualTo(COLUMN_ID),
            /* selectionArgs = */ arrayOf(captureId.toString()),
            /* groupBy = */ null,
            /* having = */ null,
            /* orderBy = */ null
        )
        // The return null inside use is a non-local return from the function. Because use is
        // inline, the cursor is still closed on that path.
        return cursor?.use {
            if (it.count == 0) {
                return null
            }
            it.moveToFirst()
            createAccessoryCaptureObjectFromCursor(it)
        }
    }

    /**
     * Queries session ids in batches of 100 bound parameters so a large array stays within
     * SQLite's limit on host parameters per statement. For example, 250 ids run three queries of
     * 100, 100 and 50. Results are appended batch by batch, so create_time order holds only within
     * each batch, and an empty array runs no query and returns an empty array. Captures whose
     * session_id is NULL never match the IN list.
     */
    fun getAccessoryCapturesBySessions(sessionIds: Array<String>): Array<AccessoryCapture> {
        val db = readableDatabase

        val captures = ArrayList<AccessoryCapture>()
        // The queries of all batches run inside one transaction, which is ended in the finally
        // block even if a query or a builder throws.
        db.beginTransaction()
        try {
            sessionIds.toList().chunked(100).forEach {
                db.query(
                    /* table = */ TABLE_NAME_ACCESSORY_CAPTURE,
                    /* columns = */ AccessoryCaptureTable.allColumns(),
                    /* selection = */ "$COLUMN_SESSION_ID IN (${createPlaceholders(it.size)})",
                    /* selectionArgs = */ it.toTypedArray(),
                    /* groupBy = */ null,
                    /* having = */ null,
                    /* orderBy = */ "$COLUMN_CREATE_TIME ASC",
                ).use { captureCursor ->
                    while (captureCursor.moveToNext()) {
                        captures.add(createAccessoryCaptureObjectFromCursor(captureCursor))
                    }
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        return captures.toTypedArray()
    }

    /**
     * The id is used only in the WHERE clause and is never written, so the key cannot change,
     * while every other capture column is overwritten from newCapture. The call returns true only
     * when exactly one row changed; zero rows means there is no capture with that id.
     */
    fun updateAccessoryCapture(captureId: Long, newCapture: AccessoryCapture): Boolean {
        val selection = createSelectionWhereEqualTo(COLUMN_ID)
        val selectionArgs = arrayOf(captureId.toString())
        val contentValues = ContentValues()

        contentValues.put(COLUMN_CAPTURE_REASON, newCapture.reason!!.name)
        contentValues.put(COLUMN_SEGMENT_COUNT, newCapture.segmentCount)
        contentValues.put(COLUMN_CAPTURE_PROCESSED, newCapture.processed!!.name)
        contentValues.put(COLUMN_CREATE_TIME, newCapture.appNotificationTime)
        contentValues.put(COLUMN_SCHEDULED_TIME, newCapture.scheduledTime)
        contentValues.put(COLUMN_SESSION_ID, newCapture.sessionId)
        contentValues.put(COLUMN_CAPTURE_COMPLETED, newCapture.captureCompleted)
        contentValues.put(COLUMN_CAPTURE_START_TIME, newCapture.captureStartTime)
        contentValues.put(COLUMN_CAPTURE_END_TIME, newCapture.captureEndTime)

        var result = false
        when (val rowsUpdated = writableDatabase.update(
            TABLE_NAME_ACCESSORY_CAPTURE, contentValues, selection, selectionArgs
        )) {
            0 -> {
                result = false
            }
            1 -> {
                result = true
            }
            else -> {
                Logger.e(
                    COMPONENT_NAME,
                    "$rowsUpdated rows were updated for captureId $captureId " +
                            "$newCapture. Expected 1"
                )
                result = false
            }
        }
        return result
    }

    /**
     * Commits only when exactly one row is deleted. With zero or several matches,
     * setTransactionSuccessful is never called, so endTransaction rolls back, yet the count is
     * still returned; for example, 2 matches return 2 with nothing removed. An exception is logged
     * and reported as 0. Only the capture table is touched here.
     */
    fun deleteAccessoryCapture(captureId: Long): Int {
        val writableDatabase = writableDatabase

        return try {
            writableDatabase.beginTransaction()
            val deleted = writableDatabase.delete(
                TABLE_NAME_ACCESSORY_CAPTURE,
                createSelectionWhereEqualTo(COLUMN_ID),
                arrayOf(captureId.toString())
            )
            when (deleted) {
                0 -> {
                    // no-op
                }
                1 -> {
                    writableDatabase.setTransactionSuccessful()
                }
                else -> {
                    Logger.e(
                        COMPONENT_NAME,
                        "Deletion of CaptureID ${captureId} deleted $deleted entries. Expected 1"
                    )
                }
            }
            deleted
        } catch (e: Exception) {
            Logger.e(
                COMPONENT_NAME,
                "Deletion of CaptureID ${captureId} failed.",
                e
            )
            0
        } finally {
            writableDatabase.endTransaction()
        }
    }

    /**
     * Counts the capture's segments that are still Pending. It returns true when that count is 0,
     * which also happens when the capture has no segments at all. The Pending name is written into
     * the SQL as a literal, and only captureId is bound.
     */
    fun audioTransferEndedForCapture(captureId: Long): Boolean {
        val allSegmentsTransferCompleteSelection = "$COLUMN_CAPTURE_ID = ? AND" +
                " $COLUMN_TRANSFER_STATUS = '${AccessoryAudioSegmentTransferStatus.Pending.name}'"
        val cur = readableDatabase.query(
            TABLE_NAME_ACCESSORY_AUDIO_SEGMENT,
            AccessoryAudioSegmentTable.allColumns(),
            allSegmentsTransferCompleteSelection,
            arrayOf(captureId.toString()),
            null,
            null,
            null
        )

        return cur.use {
            Logger.d(COMPONENT_NAME, "Checking if any segments are still being transferred. " +
                    "${it.count} segments are still pending transfer")
            it.count == 0 //true if no segment of the capture is still pending transfer
        }
    }

    /**
     * Returns the capture's segments ordered by start_time ascending, or an empty array when the
     * cursor is null or holds no rows.
     */
    fun getAllSegmentsForCapture(captureId: Long): Array<AccessoryAudioSegment> {
        val cursor = readableDatabase.query(
            TABLE_NAME_ACCESSORY_AUDIO_SEGMENT,
            AccessoryAudioSegmentTable.allColumns(),
            createSelectionWhereEqualTo(COLUMN_CAPTURE_ID),
            arrayOf(captureId.toString()),
            null,
            null,
            "$COLUMN_START_TIME ASC"
        )

        val segmentList = ArrayList<AccessoryAudioSegment>()
        cursor?.use {
            if (it.count > 0) {
                while (it.moveToNext()) {
                    segmentList.add(createAccessoryAudioSegmentObjectFromCursor(cursor))
                }
            }
        }
        return segmentList.toTypedArray()
    }

    /**
     * The enum names are bound as arguments, so the filter matches the strings the write methods
     * store through name.
     */
    fun getSegmentsByStatusForCapture(captureId: Long, transferStatus: AccessoryAudioSegmentTransferStatus, workflowStatus: AccessoryAudioSegmentWorkflowStatus): Array<AccessoryAudioSegment> {
        val cursor = readableDatabase.query(
            TABLE_NAME_ACCESSORY_AUDIO_SEGMENT,
            AccessoryAudioSegmentTable.allColumns(),
            "$COLUMN_CAPTURE_ID = ? and $COLUMN_TRANSFER_STATUS = ? and $COLUMN_WORKFLOW_STATUS = ?",
            arrayOf(captureId.toString(), transferStatus.name, workflowStatus.name),
            null,
            null,
            "$COLUMN_START_TIME ASC"
        )

        val segmentList = ArrayList<AccessoryAudioSegment>()
        cursor?.use {
            if (it.count > 0) {
                while (it.moveToNext()) {
                    segmentList.add(createAccessoryAudioSegmentObjectFromCursor(cursor))
                }
            }
        }
        return segmentList.toTypedArray()
    }

    /**
     * Collects Pending segments across every capture. Because the result is a HashSet, the
     * start_time ordering of the query does not carry into the returned collection. The selection
     * embeds the enum's string form as a literal.
     */
    fun getAllTransferPendingSegments(): HashSet<AccessoryAudioSegment> {
        val cursor = readableDatabase.query(
            TABLE_NAME_ACCESSORY_AUDIO_SEGMENT,
            AccessoryAudioSegmentTable.allColumns(),
            "$COLUMN_TRANSFER_STATUS = '${AccessoryAudioSegmentTransferStatus.Pending}'",
            null,
            null,
            null,
            "$COLUMN_START_TIME ASC"
        )
        val pendingSegments = ArrayList<AccessoryAudioSegment>();

        cursor?.use {
            if (it.count > 0) {
                while (it.moveToNext()) {
                    pendingSegments.add(createAccessoryAudioSegmentObjectFromCursor(cursor))
                }
            }
        }

        return pendingSegments.toHashSet()
    }

    /**
     * Returns the largest end_time among the capture's segments. For example, segments ending at
     * 1000 and 1500 give 1500.
     */
    fun getLatestSegmentEndTimeForCapture(captureId: Long): Long? {
        val cursor = readableDatabase.query(
            TABLE_NAME_ACCESSORY_AUDIO_SEGMENT,
            arrayOf("MAX($COLUMN_END_TIME)"),
            createSelectionWhereEqualTo(COLUMN_CAPTURE_ID),
            arrayOf(captureId.toString()),
            null,
            null,
            null,
            null
        )

        // MAX returns a single row even when no segment matches; its value is then NULL.
        return cursor?.use {
            if (it.count > 0) {
                cursor.moveToFirst()
                // Column 0 is the MAX expression, the only column requested.
                if (cursor.isNull(0)) null else cursor.getLong(0)
            } else {
                null
            }

        }
    }

    /**
     * replace performs INSERT OR REPLACE. An existing row with the same capture_id and segment_id
     * is deleted and inserted again, so every NOT NULL column must be supplied here, unlike
     * updateAccessoryAudioSegment. The !! on both statuses throws before the write if either is
     * null.
     */
    fun replaceAccessoryAudioSegment(segment: AccessoryAudioSegment): Boolean {
        val contentValues = ContentValues()

        contentValues.put(COLUMN_SEGMENT_ID, segment.segmentId)
        contentValues.put(COLUMN_CAPTURE_ID, segment.captureId)
        contentValues.put(COLUMN_START_TIME, segment.startTime)
        contentValues.put(COLUMN_END_TIME, segment.endTime)
        contentValues.put(COLUMN_SEGMENT_INDEX, segment.segmentIndex)
        contentValues.put(COLUMN_SEGMENT_COUNT, segment.segmentCount)
        //segment.blockCount can be null, just put it in the database
        contentValues.put(COLUMN_BLOCK_COUNT, segment.blockCount)
        contentValues.put(COLUMN_TRANSFER_STATUS, segment.transferStatus!!.name)
        contentValues.put(COLUMN_WORKFLOW_STATUS, segment.workflowStatus!!.name)
        // all_blocks_received is a NOT NULL column, so it gets a placeholder value
        contentValues.put("all_blocks_received", -1)

        // replace returns the new row id, or -1 when the write fails.
        val rowInserted = writableDatabase.replace(
            TABLE_NAME_ACCESSORY_AUDIO_SEGMENT,
            null,
            contentValues
        )
        if (rowInserted == -1L) {
            Logger.e(
                COMPONENT_NAME,
                "Failed persisting $segment to database"
            )
            return false
        }
        return true
    }

    /**
     * Reads one segment by its composite key, so the cursor holds at most one row. Both returns
     * inside use close the cursor, and the return after the block is reached only when the query
     * returns a null cursor.
     */
    fun readAccessoryAudioSegment(captureId: Long, segmentId: String): AccessoryAudioSegment? {
        val cursor = readableDatabase.query(
            /* table = */ TABLE_NAME_ACCESSORY_AUDIO_SEGMENT,
            /* columns = */ AccessoryAudioSegmentTable.allColumns(),
            /* selection = */ createSelectionWhereEqualTo(COLUMN_CAPTURE_ID, COLUMN_SEGMENT_ID),
            /* selectionArgs = */ arrayOf(captureId.toString(), segmentId),
            /* groupBy = */ null,
            /* having = */ null,
            /* orderBy = */ null
        )
        cursor?.use {
            if (it.count == 0) {
                return null
            }
            it.moveToFirst()
            return createAccessoryAudioSegmentObjectFromCursor(it)
        }
        return null
    }

    /**
     * Matches on capture_id and segment_id and does not write them, so a segment cannot be moved
     * to another key this way. all_blocks_received is left as stored, and true is returned only
     * when exactly one row changed.
     */
    fun updateAccessoryAudioSegment(newSegment: AccessoryAudioSegment): Boolean {
        val selection = createSelectionWhereEqualTo(COLUMN_CAPTURE_ID, COLUMN_SEGMENT_ID)
        val selectionArgs = arrayOf(newSegment.captureId.toString(), newSegment.segmentId)
        val contentValues = ContentValues()

        contentValues.put(COLUMN_START_TIME, newSegment.startTime)
        contentValues.put(COLUMN_END_TIME, newSegment.endTime)
        contentValues.put(COLUMN_SEGMENT_INDEX, newSegment.segmentIndex)
        contentValues.put(COLUMN_SEGMENT_COUNT, newSegment.segmentCount)
        //newSegment.blockCount can be null, just put it in the database
        contentValues.put(COLUMN_BLOCK_COUNT, newSegment.blockCount)
        contentValues.put(COLUMN_TRANSFER_STATUS, newSegment.transferStatus!!.name)
        contentValues.put(COLUMN_WORKFLOW_STATUS, newSegment.workflowStatus!!.name)

        var result = false
        when (val rowsUpdated = writableDatabase.update(
            TABLE_NAME_ACCESSORY_AUDIO_SEGMENT,
            contentValues,
            selection,
            selectionArgs
        )) {
            0 -> {
                result = false
            }
            1 -> {
                result = true
            }
            else -> {
                Logger.e(
                    COMPONENT_NAME,
                    "$rowsUpdated rows were updated for segmentId " +
                            "$newSegment. Expected 1"
                )
                result = false
            }
        }

        return result
    }

    /**
     * Follows the same commit rule as deleteAccessoryCapture: the change is kept only when exactly
     * one row matched, any other count is rolled back but still returned, and an exception gives
     * 0. The segment's block rows are not touched.
     */
    fun deleteAccessoryAudioSegment(captureId: Long, segmentId: String): Int {
        val writableDatabase = writableDatabase
        val deleted = try {
            writableDatabase.beginTransaction()

            val deleted = writableDatabase.delete(
                TABLE_NAME_ACCESSORY_AUDIO_SEGMENT,
                createSelectionWhereEqualTo(COLUMN_CAPTURE_ID, COLUMN_SEGMENT_ID),
                arrayOf(captureId.toString(), segmentId)
            )

            when (deleted) {
                0 -> {
                    // no-op
                }
                1 -> {
                    writableDatabase.setTransactionSuccessful()
                }
                else -> {
                    Logger.e(
                        COMPONENT_NAME,
                        "Deleted $deleted audio segments in the database for CaptureId: " +
                                "${captureId}, segmentId: ${segmentId}. Expected 1"
                    )
                }
            }
            deleted
        } catch (e: java.lang.Exception) {
            Logger.e(
                COMPONENT_NAME,
                "Deletion of segment with CaptureId: " +
                        "$captureId, segmentId: $segmentId failed.",
                e
            )
            0
        } finally {
            writableDatabase.endTransaction()
        }

        return deleted
    }

    /**
     * Returns the segment's blocks ordered by block_index ascending, or an empty array when none
     * are stored.
     */
    fun getAllBlocksForSegment(captureId: Long, segmentId: String): Array<AccessorySegmentBlock> {
        val blockCursor = readableDatabase.query(
            TABLE_NAME_ACCESSORY_SEGMENT_BLOCK,
            AccessorySegmentBlockTable.allColumns(),
            createSelectionWhereEqualTo(COLUMN_CAPTURE_ID, COLUMN_SEGMENT_ID),
            arrayOf(captureId.toString(), segmentId),
            null,
            null,
            "$COLUMN_BLOCK_INDEX ASC"
        )

        val segmentBlocks = ArrayList<AccessorySegmentBlock>()
        blockCursor?.use {
            if (it.count > 0) {
                while (it.moveToNext()) {
                    segmentBlocks.add(createAccessorySegmentBlockObjectFromCursor(blockCursor))
                }
            }
        }

        return segmentBlocks.toTypedArray()
    }

    /**
     * Returns true when at least one block row was removed, and false when the segment had no
     * stored blocks.
     */
    fun deleteAllBlocksForSegment(captureId: Long, segmentId: String): Boolean {
        val rowsDeleted = writableDatabase.delete(
            TABLE_NAME_ACCESSORY_SEGMENT_BLOCK,
            createSelectionWhereEqualTo(COLUMN_CAPTURE_ID, COLUMN_SEGMENT_ID),
            arrayOf(captureId.toString(), segmentId),
        )
        return rowsDeleted > 0
    }

    /**
     * Since the key is capture_id, segment_id and block_index, saving the same block index again
     * overwrites that row, for example with a new audio_file_path, instead of adding a duplicate
     * row.
     */
    fun replaceAccessorySegmentBlock(block: AccessorySegmentBlock): Boolean {
        val contentValues = ContentValues()

        contentValues.put(COLUMN_CAPTURE_ID, block.captureId)
        contentValues.put(COLUMN_SEGMENT_ID, block.segmentId)
        contentValues.put(COLUMN_BLOCK_COUNT, block.blockCount)
        contentValues.put(COLUMN_BLOCK_INDEX, block.blockIndex)
        contentValues.put(COLUMN_AUDIO_FILE_PATH, block.audioFilePath)

        val rowInserted = writableDatabase.replace(
            TABLE_NAME_ACCESSORY_SEGMENT_BLOCK,
            null,
            contentValues
        )
        if (rowInserted == -1L) {
            Logger.e(
                COMPONENT_NAME,
                "Failed replacing $block in the database"
            )
        }
        return rowInserted != -1L
    }

    /**
     * Reads the file path through writableDatabase, which opens or creates the database if needed.
     * It then closes the helper before deleting the file. deleteDatabase also removes the
     * database's journal and WAL side files. The shared instance stays in place, so the next
     * database access creates a new file and runs onCreate.
     */
    fun eraseAll(): Boolean {
        val filepath = writableDatabase.path
        close()
        return SQLiteDatabase.deleteDatabase(File(filepath))
    }

    /**
     * Compares the number of stored block rows with the segment's expected blockCount. For
     * example, blockCount 4 with blocks 0 to 3 saved gives true, and only 3 saved gives false. A
     * null blockCount always gives false, and a null segmentId throws at the !!.
     */
    fun allBlocksReceived(segment: AccessoryAudioSegment): Boolean {
        val blockCount = getAllBlocksForSegment(segment.captureId, segment.segmentId!!).size
        val expectedBlockCount = segment.blockCount
        return expectedBlockCount != null && blockCount == expectedBlockCount
    }

    /**
     * Values are never put into the SQL string; each ? is bound from the selectionArgs passed next
     * to it.
     */
    private fun createSelectionWhereEqualTo(column1: String): String {
        return "$column1 = ?"
    }

    private fun createSelectionWhereEqualTo(column1: String, column2: String): String {
        return "$column1 = ? and $column2 = ?"
    }

    /**
     * Produces one ? per value, joined by joinToString's default ", " separator; for example, size
     * 3 gives "?, ?, ?".
     */
    private fun createPlaceholders(size: Int): String =
        Array(size) { "?" }.joinToString()

    companion object {
        private const val DATABASE_NAME = "accessoryAudio.db"
        // Raising this number makes SQLiteOpenHelper call onUpgrade on existing files. Each
        // increase therefore needs a matching block in onUpgrade and the same columns in onCreate.
        private const val DATABASE_VERSION = 7
        private const val COMPONENT_NAME = "AccessoryCapturePersist"

        private const val TABLE_NAME_ACCESSORY_CAPTURE = "accessory_capture"
        private const val TABLE_NAME_ACCESSORY_AUDIO_SEGMENT = "accessory_audio_segment"
        private const val TABLE_NAME_ACCESSORY_SEGMENT_BLOCK = "accessory_segment_block"

        private const val COLUMN_ID = "id"
        private const val COLUMN_CAPTURE_ID = "capture_id"
        private const val COLUMN_CAPTURE_REASON = "REASON"
        private const val COLUMN_SEGMENT_COUNT = "segment_count"
        private const val COLUMN_CAPTURE_PROCESSED = "processed"
        private const val COLUMN_CREATE_TIME = "create_time"
        private const val COLUMN_SCHEDULED_TIME = "scheduled_time"
        private const val COLUMN_SESSION_ID = "session_id"
        private const val COLUMN_CAPTURE_COMPLETED = "capture_completed"
        private const val COLUMN_CAPTURE_START_TIME = "capture_start_time"
        private const val COLUMN_CAPTURE_END_TIME = "capture_end_time"
        private const val COLUMN_SEGMENT_ID = "segment_id"
        private const val COLUMN_START_TIME = "start_time"
        private const val COLUMN_END_TIME = "end_time"
        private const val COLUMN_SEGMENT_INDEX = "segment_index"
        private const val COLUMN_BLOCK_COUNT = "block_count"
        private const val COLUMN_TRANSFER_STATUS = "transferStatus"
        private const val COLUMN_WORKFLOW_STATUS = "workflowStatus"
        private const val COLUMN_BLOCK_INDEX = "block_index"
        private const val COLUMN_AUDIO_FILE_PATH = "audio_file_path"

        // Holds the single helper created by getInstance for the rest of the process.
        @SuppressLint("StaticFieldLeak")
        private var instance: AccessoryCapturePersister? = null

        // Synchronized so that two threads calling at once cannot build two helpers. The context
        // from the first call is the one kept, and contexts passed in later calls are ignored.
        @Synchronized
        fun getInstance(context: Context): AccessoryCapturePersister =
            instance ?: AccessoryCapturePersister(context).also { instance = it }
    }
}
