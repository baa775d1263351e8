/*
 * Stores segments in a local SQLite database with two tables: segments, which holds each created
 * segment's scores and JSON-encoded arrays, and segment_embeddings, which holds speaker embeddings
 * kept for continuous improvement. A single shared instance from getInstance opens the database.
 * onCreate builds both tables at the current version, while onUpgrade adds columns and the
 * embeddings table step by step from older versions. create gives each segment a new UUID, stores
 * its embedding first if it passes duration, spacing and speaker-similarity checks, and then
 * writes the segment row under the same ID. Once enough embeddings for one audio source type
 * exist, the continuous improvement service is queued; the other methods read segments by session,
 * update single fields, and delete rows or the whole database file.
 */
package com.amazon.sentiment

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import com.amazon.sentiment.common.AudioSourceType
import com.amazon.sentiment.common.Segment
import com.amazon.sentiment.common.SessionMode
import com.amazon.sentiment.common.VbmScore
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.nio.FloatBuffer
import java.util.UUID

/**
 * Builds a one-placeholder WHERE clause such as "session_id = ?"; the value is bound separately as
 * a selection argument rather than written into the SQL.
 */
internal fun createSelectionWhereEqualTo(column: String): String = "$column = ?"

/**
 * SegmentPersistor is the class responsible for persisting and retrieving data about
 * [Segment]s from storage. Right now the segment persistence low-level implementation is based
 * on Sqlite but that is an implementation detail and could be changed in the future as long as the
 * same API is kept.
 *
 * This class is designed as a SQLite Open Helper that is capable of opening a database and managing
 * transactions to it.
 */
class SegmentPersistor private constructor(private val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Holds the schema of the segments table; CREATE TABLE, ALTER TABLE and the read projection
     * are all built from this enum, so they stay in step with it.
     */
    object SegmentsTable {
        /**
         * Each entry pairs a column name with its SQL type clause, and declaration order sets the
         * column order in the create statement and in allColumns.
         */
        enum class Columns(val columnName: String, val columnType: String) {
            _ID("_id", "TEXT PRIMARY KEY"), // UUID
            CAPTURE_ID("capture_id", "TEXT NOT NULL"),
            ACTIVATION("activation", "REAL NOT NULL"),
            VALENCE("valence", "REAL NOT NULL"),
            DURATION_MILLIS("duration_millis", "INTEGER NOT NULL"),
            START_TIMESTAMP("start_timestamp", "INTEGER NOT NULL"),
            DESCRIPTORS("descriptors", "TEXT NOT NULL"),
            VBM_SCORE("vbm_score", "TEXT NOT NULL"),
            EMOTION_CATEGORY("emotion_category", "TEXT NOT NULL"),
            /**
             * Columns from here on carry DEFAULT values because onUpgrade adds them to existing
             * tables with ALTER TABLE ADD COLUMN, which SQLite refuses for a NOT NULL column
             * without a non-null default; old rows take the default.
             */
            CLUSTERS("clusters", "TEXT DEFAULT '[]' NOT NULL"),
            DESCRIPTOR_FLAGS("descriptor_flags", "TEXT DEFAULT '[]' NOT NULL"),
            PE_TWO_D_BIN("pe_two_d_bin", "INTEGER DEFAULT 0 NOT NULL"),
            POSITIVITY("positivity", "REAL DEFAULT 0 NOT NULL"),
            ENERGY("energy", "REAL DEFAULT 0 NOT NULL"),
            TWO_D_BIN("two_d_bin", "TEXT DEFAULT '[]' NOT NULL"),
            TWO_D_BIN_DIST("two_d_bin_dist", "TEXT DEFAULT '[]' NOT NULL"),
            ACTIVATION_CONFIDENCE("activation_confidence", "REAL DEFAULT 0 NOT NULL"),
            VALENCE_CONFIDENCE("valence_confidence", "REAL DEFAULT 0 NOT NULL"),
            SEQUENCE("sequence", "REAL DEFAULT 0 NOT NULL"),
            SESSION_ID("session_id", "TEXT DEFAULT '' NOT NULL"),
            ACTIVATION_NOTABILITY("activation_notability", "REAL DEFAULT 0 NOT NULL"),
            VALENCE_NOTABILITY("valence_notability", "REAL DEFAULT 0 NOT NULL"),
            NOTABILITY_VERSION("notability_version", "TEXT DEFAULT '0.0' NOT NULL")
        }

        /**
         * Column names in enum order, used as the query projection so every column is read back.
         */
        fun allColumns() = Columns.values().map { it.columnName }.toTypedArray()

        /**
         * Columns added at version 2; onUpgrade turns each one into an ALTER TABLE statement, so a
         * column added for a later version needs its own list and its own version branch there.
         */
        fun newColumnsInV2() = arrayOf(
            Columns.CLUSTERS, Columns.DESCRIPTOR_FLAGS, Columns.PE_TWO_D_BIN, Columns.POSITIVITY,
            Columns.ENERGY, Columns.TWO_D_BIN, Columns.TWO_D_BIN_DIST, Columns.ACTIVATION_CONFIDENCE,
            Columns.VALENCE_CONFIDENCE, Columns.SEQUENCE
        )

        /**
         * The single column added at version 3.
         */
        fun newColumnsInV3() = arrayOf(Columns.SESSION_ID)

        /**
         * The three notability columns added at version 5.
         */
        fun newColumnsInV5() = arrayOf(
            Columns.ACTIVATION_NOTABILITY, Columns.VALENCE_NOTABILITY, Columns.NOTABILITY_VERSION
        )
    }

    /**
     * Rows here share their _id with the matching segments row, because create passes one UUID to
     * both inserts.
     */
    object SegmentEmbeddingsTable {
        enum class Columns(val columnName: String, val columnType: String) {
            _ID("_id", "TEXT PRIMARY KEY"),  // UUID
            DURATION_MILLIS("duration_millis", "INTEGER NOT NULL"),
            START_TIMESTAMP("start_timestamp", "INTEGER NOT NULL"),
            SESSION_ID("session_id", "TEXT NOT NULL"),
            SESSION_MODE("session_mode", "INTEGER NOT NULL"),
            EMBEDDING("embedding", "BLOB NOT NULL")
        }

        /**
         * Column names in enum order, used as the full projection when reading embeddings.
         */
        fun allColumns() = Columns.values().map { it.columnName }.toTypedArray()
    }

    // Override abstract method
    override fun onCreate(db: SQLiteDatabase) {
        // Both tables are created in one transaction; if either statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the creation back.
        db.beginTransaction()
        try {
            // Create tables
            db.execSQL(SQL_CREATE_TABLE_SEGMENTS)
            db.execSQL(SQL_CREATE_TABLE_SEGMENT_EMBEDDINGS)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    // For column changes included in each version see the newColumnsInV* functions of
    // SegmentsTable
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Statements are collected for every version step between oldVersion and newVersion and
        // then run together; e.g. 2 to 5 gives the session column, the embeddings table and three
        // notability columns (five statements), while 1 to 5 also adds the ten version-2 columns,
        // for fifteen.
        val queries = mutableListOf<String>()
        if (oldVersion < 2 && newVersion >= 2) {
            // `CLUSTERS`,`DESCRIPTOR_FLAGS`,`PE_TWO_D_BIN`,`POSITIVITY`,`ENERGY`,`TWO_D_BIN`,
            // `TWO_D_BIN_DIST`,`ACTIVATION_CONFIDENCE`, `VALENCE_CONFIDENCE`,`SEQUENCE`
            val queryList =
                SegmentsTable.newColumnsInV2().map { "ALTER TABLE segments" + " ADD COLUMN ${it.columnName} ${it.columnType}" }
            queries.addAll(queryList)
        }
        if (oldVersion < 3 && newVersion >= 3) {
            // `SESSION_ID`
            val queryList = SegmentsTable.newColumnsInV3()
                .map { "ALTER TABLE segments" + " ADD COLUMN ${it.columnName} ${it.columnType}" }
            queries.addAll(queryList)
        }
        // Version 4 creates the whole embeddings table with the same statement onCreate uses.
        if (oldVersion < 4 && newVersion >= 4) {
            // Create `segment_embeddings` table
            queries.add(SQL_CREATE_TABLE_SEGMENT_EMBEDDINGS)
        }
        if (oldVersion < 5 && newVersion >= 5) {
            // `ACTIVATION_NOTABILITY`, `VALENCE_NOTABILITY`, `NOTABILITY_VERSION`
            val queryList = SegmentsTable.newColumnsInV5()
                .map { "ALTER TABLE segments" + " ADD COLUMN ${it.columnName} ${it.columnType}" }
            queries.addAll(queryList)
        }

        // All collected statements run in one transaction, so a throwing statement rolls back
        // every column added in this upgrade.
        if (queries.isNotEmpty()) {
            db.beginTransaction()
            try {
                for (query in queries) {
                    db.execSQL(query)
                }
                db.setTransactionSuccessful()
                Logger.d(TAG, "segments onUpgrade ${oldVersion}->${newVersion} done.")
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * This function creates a [Segment] into the database.
     *
     * @param item the [Segment] instance to be persisted
     * @return the ID of the newly persisted item
     */
    fun create(item: Segment): String {
        // One random UUID keys both the embedding row and the segment row, which links the two
        // tables.
        val newId = UUID.randomUUID().toString()
        // The embedding is handled before the segment, so if its insert throws, the segment row is
        // not written and the exception reaches the caller.
        createSegmentEmbedding(newId, item)
        createSegment(newId, item)
        return newId
    }

    /**
     * Writes the embedding row only when isSegmentValidForContinuousImprovement accepts the
     * segment, then checks whether enough embeddings of this audio source type exist to start
     * continuous improvement.
     */
    private fun createSegmentEmbedding(id: String, item: Segment) {
        if (!isSegmentValidForContinuousImprovement(item)) {
            return
        }

        val row = ContentValues().apply {
            put(SegmentEmbeddingsTable.Columns._ID.columnName, id)
            put(SegmentEmbeddingsTable.Columns.DURATION_MILLIS.columnName, item.durationMillis)
            put(SegmentEmbeddingsTable.Columns.START_TIMESTAMP.columnName, item.startTimestamp)
            put(SegmentEmbeddingsTable.Columns.SESSION_ID.columnName, item.sessionId)
            put(SegmentEmbeddingsTable.Columns.SESSION_MODE.columnName, item.sessionMode.value)
            // The embedding is non-null at this point, because the validity check returns false
            // for a segment without one.
            put(SegmentEmbeddingsTable.Columns.EMBEDDING.columnName, item.embedding?.toByteArray())
        }

        // APP sources record under the app metric method, and every other audio source type
        // records under the accessory one.
        val audioSourceType = item.sessionMode.audioSourceType
        val method = if (audioSourceType == AudioSourceType.APP) {
            MetricMethod.APP_CONTINUOUS_IMPROVEMENT
        } else {
            MetricMethod.ACCESSORY_CONTINUOUS_IMPROVEMENT
        }
        val db = this.writableDatabase
        Logger.d(
            TAG,
            "Persisting ${audioSourceType.value} segment embedding for CI"
        )
        // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so that case
        // is turned into an exception here.
        val res = db.insert("segment_embeddings", null, row)
        if (res == -1L) {
            throw SQLiteException("An error occurred persisting this SegmentEmbedding into the database")
        } else {
            val utteranceCountToTriggerCI = ContinuousImprovementConstants.UTTERANCE_COUNT
            // The count is taken after the insert, so it already includes this embedding.
            val segmentEmbeddingCount = getSegmentEmbeddingCount(audioSourceType)
            Logger.d(
                TAG,
                "The desired number of ${audioSourceType.value} segment embeddings needed to trigger CI is $utteranceCountToTriggerCI, current count is $segmentEmbeddingCount"
            )
            // The service is enqueued on every qualifying insert once the count reaches the
            // threshold, not only on the insert that first reaches it.
            if (segmentEmbeddingCount >= utteranceCountToTriggerCI) {
                Logger.d(
                    TAG,
                    "Enqueuing CI service to be executed because there is a sufficient number of ${audioSourceType.value} segment embedding being persisted"
                )
                ContinuousImprovementService.enqueueWork(context, audioSourceType)
                Metrics.recordCounter(
                    method = method,
                    name = MetricCounterName.CONTINUOUS_IMPROVEMENT_TRIGGERED
                )

            }
        }
        return
    }

    /**
     * Counts embeddings whose session mode belongs to the given audio source type, so app and
     * accessory embeddings are counted separately.
     */
    private fun getSegmentEmbeddingCount(audioSourceType: AudioSourceType): Long {
        val db = readableDatabase
        val sessionModes =
            SessionMode.fromAudioSourceType(audioSourceType).map { it.value.toString() }
                .toTypedArray()
        // One placeholder per session mode, e.g. two modes give "session_mode in (?, ?)", with the
        // mode values bound as arguments in the same order.
        val sessionModeIds = sessionModes.map { "?" }.joinToString(", ")

        return DatabaseUtils.queryNumEntries(
            db, "segment_embeddings",
            SegmentEmbeddingsTable.Columns.SESSION_MODE.columnName + " in ($sessionModeIds)",
            sessionModes
        )
    }

    /**
     * Accepts a segment only when it has an embedding, a duration within the bounds, enough time
     * since the last stored embedding of its source type, and a speaker-similarity score at or
     * above the threshold. The first failing check returns false; most checks also record a
     * metric.
     */
    private fun isSegmentValidForContinuousImprovement(currSegment: Segment): Boolean {
        val utteranceIntervalMs = ContinuousImprovementConstants.UTTERANCE_INTERVAL_MS
        val currSegmentEmbedding = currSegment.embedding ?: return false
        val audioSourceType = currSegment.sessionMode.audioSourceType
        val method = if (audioSourceType == AudioSourceType.APP) {
            MetricMethod.APP_CONTINUOUS_IMPROVEMENT
        } else {
            MetricMethod.ACCESSORY_CONTINUOUS_IMPROVEMENT
        }

        // Check that the utterance duration is within the min & max range
        if (currSegment.durationMillis < ContinuousImprovementConstants.UtteranceDuration.MIN) {
            Logger.i(
                TAG,
                "${audioSourceType.value} segment embedding is not valid for CI, its duration is ${currSegment.durationMillis}ms " +
                        "which is below minimum duration of ${ContinuousImprovementConstants.UtteranceDuration.MIN}ms"
            )
            Metrics.recordCounter(
                method = method,
                name = MetricCounterName.UTTERANCE_DURATION_BELOW_MIN
            )

            return false
        }
        // Durations equal to MIN or MAX pass, since only values strictly below MIN or strictly
        // above MAX are rejected.
        if (currSegment.durationMillis > ContinuousImprovementConstants.UtteranceDuration.MAX) {
            Logger.i(
                TAG,
                "${audioSourceType.value} segment embedding is not valid for CI, its duration is ${currSegment.durationMillis}ms " +
                        "which is above maximum duration of ${ContinuousImprovementConstants.UtteranceDuration.MAX}ms"
            )
            Metrics.recordCounter(
                method = method,
                name = MetricCounterName.UTTERANCE_DURATION_ABOVE_MAX
            )
            return false
        }
        Metrics.recordCounter(
            method = method,
            name = MetricCounterName.UTTERANCE_DURATION_WITHIN_RANGE
        )

        // Check that the enough time interval has passed from the last utterance being persisted
        val previousSegmentEmbedding = getPreviousSegmentEmbedding(audioSourceType)
        // With no previous embedding, the elapsed time defaults to the interval itself and passes
        // the check below. With a previous one, e.g. an interval of 1000 ms, a previous start of
        // 5000 and a current start of 5600 give 600, which is rejected.
        val elapsedTimeFromPreviousUtterance =
            previousSegmentEmbedding?.let { currSegment.startTimestamp - it.startTimestamp }
                ?: utteranceIntervalMs
        if (elapsedTimeFromPreviousUtterance < utteranceIntervalMs) {
            Logger.i(
                TAG,
                "${audioSourceType.value} segment embedding is not valid for CI, " +
                        "elapsed time since previous ${audioSourceType.value} segment embedding is $elapsedTimeFromPreviousUtterance" +
                        "ms but the required elapsed time is ${utteranceIntervalMs}ms"
            )
            Metrics.recordCounter(
                method = method,
                name = MetricCounterName.UTTERANCE_INSUFFICIENT_INTERVAL
            )
            return false
        }
        Metrics.recordCounter(
            method = method,
            name = MetricCounterName.UTTERANCE_SUFFICIENT_INTERVAL
        )

        val currCaptureType = CaptureType.fromAudioSourceType(audioSourceType)
        // If there is no stored speaker embedding for this source type, the segment is rejected
        // without recording a metric.
        val currEmbedding =
            SpeakerEmbeddingPersistor(context, audioSourceType).getEmbedding()
                ?: return false
        // A new matcher is built for each candidate segment and released right after scoring.
        val speakerEmbeddingMatcher = SpeakerEmbeddingMatcher(
            context = context,
            captureType = currCaptureType
        )
        // Both embeddings are wrapped as float buffers without copying and scored against each
        // other.
        val score = speakerEmbeddingMatcher.score(
            FloatBuffer.wrap(currSegmentEmbedding),
            FloatBuffer.wrap(currEmbedding)
        )
        speakerEmbeddingMatcher.release()

        // Verify its similarity (score) with the current speaker embedding, if under a predefined
        // threshold, mark as not valid for persistence
        val scoreThreshold = when (currCaptureType) {
            // Each capture type has its own similarity threshold.
            CaptureType.APPLICATION -> ContinuousImprovementConstants.SIMILARITY_SCORE_APPLICATION
            CaptureType.ACCESSORY -> ContinuousImprovementConstants.SIMILARITY_SCORE_ACCESSORY
        }
        // A score equal to the threshold passes; only lower scores are rejected.
        if (score < scoreThreshold) {
            Logger.i(
                TAG,
                "${audioSourceType.value} segment embedding is not valid for CI because it failed to match with " +
                        "current speaker embedding, similarity score is $score but similarity threshold is $scoreThreshold"
            )
            Metrics.recordFailure(method = method, name = MetricFailureName.SEGMENT_EMBEDDING_MATCH)
            return false
        }
        Metrics.recordSuccess(method = method, name = MetricFailureName.SEGMENT_EMBEDDING_MATCH)
        Logger.d(
            TAG,
            "${audioSourceType.value} segment embedding is valid for CI and is ready to be persisted"
        )
        return true
    }

    /**
     * Returns the last row the query yields among embeddings of the given source type, or null
     * when there are none.
     */
    private fun getPreviousSegmentEmbedding(audioSourceType: AudioSourceType): SegmentEmbedding? {
        val sessionModes = SessionMode.fromAudioSourceType(audioSourceType)
        val db = readableDatabase
        val previousSegmentEmbedding: SegmentEmbedding?
        val columns = SegmentEmbeddingsTable.allColumns()
        val sessionModeValues = sessionModes.map { it.value.toString() }.toTypedArray()
        val sessionModeIds = sessionModes.map { "?" }.joinToString(", ")
        db.query(
            "segment_embeddings",
            columns,
            SegmentEmbeddingsTable.Columns.SESSION_MODE.columnName + " in ($sessionModeIds)",
            sessionModeValues,
            null,
            null,
            null
        ).use { cursor ->
            previousSegmentEmbedding =
                if (cursor.moveToLast()) {
                    // The row is converted by SegmentEmbedding.fromDbCursor inside use, before the
                    // cursor is closed.
                    cursor
                } else {
                    null
                }?.let { SegmentEmbedding.fromDbCursor(it) }
        }
        return previousSegmentEmbedding
    }

    /**
     * True when at least one embedding row carries this session ID; a null cursor counts as false.
     */
    fun isSessionConsideredForContinuousImprovement(sessionId: String): Boolean {
        val db = this.readableDatabase
        val columns = SegmentEmbeddingsTable.allColumns()

        val selection =
            createSelectionWhereEqualTo(column = SegmentEmbeddingsTable.Columns.SESSION_ID.columnName)
        val selectionArgs = arrayOf(sessionId)

        val queryResultCursor = db.query(
            "segment_embeddings", columns,
            selection, selectionArgs, null, null, null
        )
        return queryResultCursor?.use {
            val count = it.count
            count > 0
        } ?: false
    }

    /**
     * Writes every segments column. Array and object fields are stored as JSON text through the
     * shared Jackson ObjectMapper, and fromDbCursor parses them back with matching types.
     */
    private fun createSegment(newId: String, item: Segment) {
        // The values you want to be inserted into the db.
        val row = ContentValues().apply {
            put(SegmentsTable.Columns._ID.columnName, newId)
            put(SegmentsTable.Columns.CAPTURE_ID.columnName, item.captureId)
            put(SegmentsTable.Columns.ACTIVATION.columnName, item.activation)
            put(SegmentsTable.Columns.VALENCE.columnName, item.valence)
            put(SegmentsTable.Columns.DURATION_MILLIS.columnName, item.durationMillis)
            put(SegmentsTable.Columns.START_TIMESTAMP.columnName, item.startTimestamp)
            put(SegmentsTable.Columns.DESCRIPTORS.columnName, objectMapper.writeValueAsString(item.descriptors))
            put(SegmentsTable.Columns.VBM_SCORE.columnName, objectMapper.writeValueAsString(item.vbmScore))
            put(SegmentsTable.Columns.EMOTION_CATEGORY.columnName, objectMapper.writeValueAsString(item.emotionCategory))
            put(SegmentsTable.Columns.SESSION_ID.columnName, item.sessionId)
            put(SegmentsTable.Columns.CLUSTERS.columnName, objectMapper.writeValueAsString(item.clusters))
            put(SegmentsTable.Columns.DESCRIPTOR_FLAGS.columnName, objectMapper.writeValueAsString(item.descriptorFlags))
            put(SegmentsTable.Columns.PE_TWO_D_BIN.columnName, item.peTwoDBin)
            put(SegmentsTable.Columns.POSITIVITY.columnName, item.positivity)
            put(SegmentsTable.Columns.ENERGY.columnName, item.energy)
            put(
                SegmentsTable.Columns.ACTIVATION_CONFIDENCE.columnName,
                item.activationConfidence
            )
            put(SegmentsTable.Columns.VALENCE_CONFIDENCE.columnName, item.valenceConfidence)
            put(SegmentsTable.Columns.SEQUENCE.columnName, item.sequence)
            put(SegmentsTable.Columns.ACTIVATION_NOTABILITY.columnName, item.activationNotability)
            put(SegmentsTable.Columns.VALENCE_NOTABILITY.columnName, item.valenceNotability)
            put(SegmentsTable.Columns.NOTABILITY_VERSION.columnName, item.notabilityVersion)
        }

        val db = this.writableDatabase
        // Insert the new row, returning the primary key value of the new row
        val res = db.insert("segments", null, row)
        // As with the embedding insert, -1 means the row was not written; the failure metric is
        // recorded before the exception is thrown.
        if (res == -1L) {
            Metrics.recordFailure(
                method = MetricMethod.PERSIST,
                name = MetricFailureName.SEGMENT_CREATE
            )
            throw SQLiteException("An error occurred persisting this Segment into the database")
        }
        Metrics.recordSuccess(
            method = MetricMethod.PERSIST,
            name = MetricFailureName.SEGMENT_CREATE
        )
    }

    /**
     * Applies whatever columns are in values to the segments row with this ID and returns the
     * number of rows changed, which is 0 for an unknown ID. The helpers below each pass a
     * single-column ContentValues.
     */
    fun updateOneColumnForSegment(segmentId: String, values: ContentValues): Int {
        val db = this.writableDatabase
        val selection = "${SegmentsTable.Columns._ID.columnName} = ?"
        val selectionArgs = arrayOf(segmentId)
        return db.update(
            "segments",
            values,
            selection,
            selectionArgs
        )
    }

    fun updateSessionIdForSegment(segmentId: String, sessionId: String): Int {
        val row = ContentValues().apply {
            put(SegmentsTable.Columns.SESSION_ID.columnName, sessionId)
        }
        return updateOneColumnForSegment(segmentId, row)
    }

    fun updateActivationNotability(segmentId: String, activationNotability: Float): Int {
        val row = ContentValues().apply {
            put(SegmentsTable.Columns.ACTIVATION_NOTABILITY.columnName, activationNotability)
        }
        return updateOneColumnForSegment(segmentId, row)
    }

    fun updateValenceNotability(segmentId: String, valenceNotability: Float): Int {
        val row = ContentValues().apply {
            put(SegmentsTable.Columns.VALENCE_NOTABILITY.columnName, valenceNotability)
        }
        return updateOneColumnForSegment(segmentId, row)
    }

    fun updateNotabilityVersion(segmentId: String, notabilityVersion: String): Int {
        val row = ContentValues().apply {
            put(SegmentsTable.Columns.NOTABILITY_VERSION.columnName, notabilityVersion)
        }
        return updateOneColumnForSegment(segmentId, row)
    }

    /**
     * Returns embeddings of the given source type with the newest start timestamp first, at most
     * embeddingCount of them. A null count becomes an empty limit string, which adds no LIMIT
     * clause.
     */
    fun getSegmentEmbeddings(
        audioSourceType: AudioSourceType,
        embeddingCount: Int?
    ): List<SegmentEmbedding> {
        val db = this.writableDatabase
        val sessionModes =
            SessionMode.fromAudioSourceType(audioSourceType).map { it.value.toString() }
                .toTypedArray()
        val sessionModeIds = sessionModes.map { "?" }.joinToString(", ")

        val segmentEmbeddings = mutableListOf<SegmentEmbedding>()
        db.query(
            "segment_embeddings",
            SegmentEmbeddingsTable.allColumns(),
            SegmentEmbeddingsTable.Columns.SESSION_MODE.columnName + " in ($sessionModeIds)",
            sessionModes,
            null,
            null,
            SegmentEmbeddingsTable.Columns.START_TIMESTAMP.columnName + " DESC",
            embeddingCount?.toString() ?: ""
        ).use { cursor ->
            if ((cursor?.count ?: 0) > 0) {
                // The count check makes an empty result skip the loop, and rows that
                // SegmentEmbedding.fromDbCursor returns as null are left out.
                while (cursor!!.moveToNext()) {
                    SegmentEmbedding.fromDbCursor(cursor)?.let { segmentEmbeddings.add(it) }
                }
            }
        }
        return segmentEmbeddings
    }

    /**
     * Returns a session's segments in ascending start time, each paired with its stored ID, in the
     * list shape that SegmentNotabilityCalculator.getNotabilityForSegments takes.
     */
    fun getSegmentsBySessionId(sessionId: String): List<Pair<String, Segment>> {
        val segmentsWithId = mutableListOf<Pair<String, Segment>>()
        this.writableDatabase.query(
            "segments",
            SegmentsTable.allColumns(),
            "${SegmentsTable.Columns.SESSION_ID.columnName} = ?",
            arrayOf(sessionId),
            null,
            null,
            SegmentsTable.Columns.START_TIMESTAMP.columnName + " ASC"
        ).use { cursor ->
            if ((cursor?.count ?: 0) > 0) {
                while (cursor!!.moveToNext()) {
                    // fromDbCursor returns null for a row it cannot read or parse, and such rows
                    // are skipped, so the list can be shorter than the row count.
                    fromDbCursor(cursor)?.let {
                        // Read from the same cursor row, so the ID matches the segment just built.
                        val id = getIdFromDbCursor(cursor)
                        segmentsWithId.add(Pair(id, it))
                    }
                }
            }
        }
        return segmentsWithId
    }

    /**
     * Deletes only the session's segments rows and returns how many were removed;
     * segment_embeddings rows for the session stay.
     */
    fun deleteBySessionId(sessionId: String): Int {
        val db = this.writableDatabase
        val isOpen = db.isOpen
        // Database not open, so we cant delete anything
        if (!isOpen) return 0
        // This will NOT delete the db file, but the entries on it (rows). The db file will persist.
        // The 'where' part of the query is automatically built and then parameterized with the '?'
        // sign.
        return db.delete(
            "segments",
            createSelectionWhereEqualTo(SegmentsTable.Columns.SESSION_ID.columnName),
            arrayOf(sessionId)
        )
    }

    /**
     * Removes every embedding whose session mode belongs to the given source type and returns the
     * number removed.
     */
    fun deleteSegmentEmbeddings(audioSourceType: AudioSourceType): Int {
        val db = this.writableDatabase
        val isOpen = db.isOpen
        // Database not open, so we cant delete anything
        if (!isOpen) return 0

        val sessionModes =
            SessionMode.fromAudioSourceType(audioSourceType).map { it.value.toString() }
                .toTypedArray()
        val sessionModeIds = sessionModes.map { "?" }.joinToString(", ")
        // The same placeholder list as the count and read queries, so exactly the rows they see
        // are deleted.
        val numOfSegmentEmbeddingsDeleted = db.delete(
            "segment_embeddings",
            SegmentEmbeddingsTable.Columns.SESSION_MODE.columnName + " in ($sessionModeIds)",
            sessionModes
        )
        Logger.d(
            TAG,
            "Deleted $numOfSegmentEmbeddingsDeleted ${audioSourceType.value} segment embedding(s) from storage"
        )
        return numOfSegmentEmbeddingsDeleted
    }

    /**
     * Closes the helper and deletes the database file; SQLiteDatabase.deleteDatabase also removes
     * the journal and WAL side files and returns true if anything was deleted. The singleton stays
     * in place, and the next readableDatabase or writableDatabase call opens a new empty file
     * through onCreate.
     */
    fun eraseAll(): Boolean {
        val db = this.writableDatabase
        // The path is read through an open database handle, so it is taken before close.
        val dbPath: String = db.path
        this.close()
        val persistorDbFile = File(dbPath)
        return SQLiteDatabase.deleteDatabase(persistorDbFile)
    }

    /**
     * Builds the Segment inside apply and assigns it to item only after every column has been
     * read, so any exception returns null rather than a partly filled segment. Only
     * SQLiteException logs and records a failure metric; other throwables do neither.
     */
    private fun fromDbCursor(cursor: Cursor): Segment? {
        var item: Segment? = null
        try {
            item = Segment().apply {
                captureId =
                    cursor.getString(cursor.getColumnIndex(SegmentsTable.Columns.CAPTURE_ID.columnName))
                activation =
                    cursor.getFloat(cursor.getColumnIndex(SegmentsTable.Columns.ACTIVATION.columnName))
                valence =
                    cursor.getFloat(cursor.getColumnIndex(SegmentsTable.Columns.VALENCE.columnName))
                durationMillis =
                    cursor.getLong(cursor.getColumnIndex(SegmentsTable.Columns.DURATION_MILLIS.columnName))
                startTimestamp =
                    cursor.getLong(cursor.getColumnIndex(SegmentsTable.Columns.START_TIMESTAMP.columnName))
                // Parses the JSON written by createSegment back into the array or object type the
                // field holds.
                descriptors = objectMapper.readValue(
                    cursor.getString(cursor.getColumnIndex(SegmentsTable.Columns.DESCRIPTORS.columnName)),
                    Array<String>::class.java
                )
                vbmScore = objectMapper.readValue(
                    cursor.getString(cursor.getColumnIndex(SegmentsTable.Columns.VBM_SCORE.columnName)),
                    VbmScore::class.java
                )
                emotionCategory = objectMapper.readValue(
                    cursor.getString(cursor.getColumnIndex(SegmentsTable.Columns.EMOTION_CATEGORY.columnName)),
                    FloatArray::class.java
                )
                sessionId =
                    cursor.getString(cursor.getColumnIndex(SegmentsTable.Columns.SESSION_ID.columnName))
                clusters = objectMapper.readValue(
                    cursor.getString(cursor.getColumnIndex(SegmentsTable.Columns.CLUSTERS.columnName)),
                    FloatArray::class.java
                )
                descriptorFlags = objectMapper.readValue(
                    cursor.getString(cursor.getColumnIndex(SegmentsTable.Columns.DESCRIPTOR_FLAGS.columnName)),
                    FloatArray::class.java
                )
                peTwoDBin =
                    cursor.getInt(cursor.getColumnIndex(SegmentsTable.Columns.PE_TWO_D_BIN.columnName))
                positivity =
                    cursor.getFloat(cursor.getColumnIndex(SegmentsTable.Columns.POSITIVITY.columnName))
                energy =
                    cursor.getFloat(cursor.getColumnIndex(SegmentsTable.Columns.ENERGY.columnName))
                activationConfidence =
                    cursor.getFloat(cursor.getColumnIndex(SegmentsTable.Columns.ACTIVATION_CONFIDENCE.columnName))
                valenceConfidence =
                    cursor.getFloat(cursor.getColumnIndex(SegmentsTable.Columns.VALENCE_CONFIDENCE.columnName))
                sequence = cursor.getFloat(cursor.getColumnIndex(SegmentsTable.Columns.SEQUENCE.columnName))
                activationNotability =
                    cursor.getFloat(cursor.getColumnIndex(SegmentsTable.Columns.ACTIVATION_NOTABILITY.columnName))
                valenceNotability =
                    cursor.getFloat(cursor.getColumnIndex(SegmentsTable.Columns.VALENCE_NOTABILITY.columnName))
                notabilityVersion =
                    cursor.getString(cursor.getColumnIndex(SegmentsTable.Columns.NOTABILITY_VERSION.columnName))
            }
            // Recorded only when the whole row was read, since any exception jumps past this line.
            Metrics.recordSuccess(
                method = MetricMethod.PERSIST,
                name = MetricFailureName.SEGMENT_READ
            )
        } catch (see: SQLiteException) {
            Logger.e(TAG, "Ran with issue when creating Segment instance from Cursor")
            Metrics.recordFailure(
                method = MetricMethod.PERSIST,
                name = MetricFailureName.SEGMENT_READ
            )
        } catch (e: Throwable) {
            // Any other read or parse failure is swallowed; the caller gets whatever was built
        }
        return item
    }

    /**
     * Reads the _id the row was stored under, which is the UUID create returned.
     */
    private fun getIdFromDbCursor(cursor: Cursor): String {
        return cursor.getString(cursor.getColumnIndex(SegmentsTable.Columns._ID.columnName))
    }

    companion object {
        private const val TAG = "SegmentPersistor"

        // The name and version of the database.
        private const val DATABASE_NAME = "segments.db"
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so each
         * increase needs a matching branch there, while new installs get the full schema from
         * onCreate.
         */
        private const val DATABASE_VERSION = 5

        /**
         * One Jackson mapper is shared by all JSON columns for both writing and reading.
         */
        private val objectMapper = ObjectMapper()

        private var instance: SegmentPersistor? = null

        /**
         * Synchronized so that concurrent first calls create only one helper; the context from the
         * first call is kept, and contexts passed later are ignored.
         */
        @Synchronized
        fun getInstance(context: Context): SegmentPersistor {
            if (instance == null) {
                instance = SegmentPersistor(context)
            }
            return instance!!
        }

        /**
         * Built from the enum, e.g. "CREATE TABLE segments ( _id TEXT PRIMARY KEY , capture_id
         * TEXT NOT NULL , … ) ", so the create statement always lists every enum column.
         */
        private val SQL_CREATE_TABLE_SEGMENTS =
            "CREATE TABLE segments ( ${SegmentsTable.Columns.values()
                .joinToString(" , ") { "${it.columnName} ${it.columnType}" }} ) "
        /**
         * Used both by onCreate and by the version-4 upgrade step, so new and upgraded databases
         * get the same embeddings table.
         */
        private val SQL_CREATE_TABLE_SEGMENT_EMBEDDINGS =
            "CREATE TABLE segment_embeddings ( " +
                    "${SegmentEmbeddingsTable.Columns.values().joinToString(" , ") { "${it.columnName} ${it.columnType}" }} ) "
    }
}
