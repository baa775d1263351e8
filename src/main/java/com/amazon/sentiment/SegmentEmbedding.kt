/*
 * Holds one segment embedding vector with its start time, duration, session mode and session id,
 * and builds instances from rows of the segment embeddings table. Equality and hashing compare the
 * vector's contents, not the array reference, so two instances holding the same numbers are equal.
 * Reading a row records a success or failure metric. When an SQLiteException occurs during the
 * read, the method returns null instead of throwing.
 */
package com.amazon.sentiment

import android.database.Cursor
import android.database.sqlite.SQLiteException

import com.amazon.sentiment.common.SessionMode
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics

/**
 * A wrapper class around a segment embedding vector including the sessionId of the source
 * embedding and it's timing relative to the start of the session.
 */
data class SegmentEmbedding(
    val startTimestamp: Long,
    val durationMillis: Long,
    private val sessionMode: SessionMode,
    val embedding: FloatArray,
    val sessionId: String,
) {

    /**
     * This is overridden because a data class compares FloatArray fields by reference. sessionId
     * is not compared, so two embeddings that differ only in sessionId are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SegmentEmbedding

        if (startTimestamp != other.startTimestamp) return false
        if (durationMillis != other.durationMillis) return false
        if (sessionMode != other.sessionMode) return false
        if (!embedding.contentEquals(other.embedding)) return false

        return true
    }

    /**
     * This uses the same four fields as equals, with contentHashCode for the array, so equal
     * instances hash alike. sessionId is left out to match.
     */
    override fun hashCode(): Int {
        var result = startTimestamp.hashCode()
        result = 31 * result + durationMillis.hashCode()
        result = 31 * result + sessionMode.hashCode()
        result = 31 * result + embedding.contentHashCode()
        return result
    }

    companion object {
        /**
         * Creates a [SegmentEmbedding] instance from a [Cursor] that points to a row in the embeddings
         * table in the Session Aggregator sqlite db.
         *
         * @param cursor A [Cursor] that points to a row in the embeddings table in the Session
         *   Aggregator sqlite db.
         */
        fun fromDbCursor(cursor: Cursor): SegmentEmbedding? {
            // The variable starts as null, so any failed read leaves null as the returned value.
            var segmentEmbedding: SegmentEmbedding? = null
            try {
                // Each column is looked up by name, so the table's column order does not matter.
                // The stored integer becomes a session mode through SessionMode.fromInt, and the
                // blob is converted to floats.
                segmentEmbedding =
                    SegmentEmbedding(
                        durationMillis =
                            cursor.getLong(
                                cursor.getColumnIndex(
                                    SegmentPersistor.SegmentEmbeddingsTable.Columns.DURATION_MILLIS.columnName,
                                ),
                            ),
                        startTimestamp =
                            cursor.getLong(
                                cursor.getColumnIndex(
                                    SegmentPersistor.SegmentEmbeddingsTable.Columns.START_TIMESTAMP.columnName,
                                ),
                            ),
                        sessionMode =
                            SessionMode.fromInt(
                                cursor.getInt(
                                    cursor.getColumnIndex(
                                        SegmentPersistor.SegmentEmbeddingsTable.Columns.SESSION_MODE.columnName,
                                    ),
                                ),
                            ),
                        embedding =
                            cursor.getBlob(
                                cursor.getColumnIndex(
                                    SegmentPersistor.SegmentEmbeddingsTable.Columns.EMBEDDING.columnName,
                                ),
                            ).toFloatArray(),
                        sessionId =
                            cursor.getString(
                                cursor.getColumnIndex(
                                    SegmentPersistor.SegmentEmbeddingsTable.Columns.SESSION_ID.columnName,
                                ),
                            ),
                    )
                // The success metric is reached only after the whole instance has been built.
                Metrics.recordSuccess(
                    MetricMethod.PERSIST,
                    MetricFailureName.SEGMENT_EMBEDDING_READ,
                )
            } catch (e: SQLiteException) {
                // Only SQLiteException is handled here; the log omits the exception itself.
                Logger.e(
                    "SegmentEmbedding",
                    "Ran with issue when creating SegmentEmbedding instance from Cursor",
                )
                Metrics.recordFailure(
                    MetricMethod.PERSIST,
                    MetricFailureName.SEGMENT_EMBEDDING_READ,
                )
            } finally {
                // Returning from finally discards any exception thrown in the try, not only
                // SQLiteException, so the method returns whatever was assigned, which is null on
                // any failure.
                return segmentEmbedding
            }
        }
    }
}
