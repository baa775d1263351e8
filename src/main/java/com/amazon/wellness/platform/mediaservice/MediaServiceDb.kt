/*
 * Stores one TTL value per media service URI in a single SQLite table keyed by the URI, with the
 * TTL saved as text through getMediaServiceTTLAsString and read back through
 * getMediaServiceTTLFromString. The public update, get and clear methods each hand off to a
 * private helper that opens the database, runs one statement and closes it again through use.
 * Writes replace any earlier row for the URI, and reads expect zero or one matching row.
 */
package com.amazon.wellness.platform.mediaservice

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.amazon.wellness.platform.logging.AxleLog

private const val DATABASE_VERSION = 1

private const val DATABASE_NAME = "mediaServiceMetadata"

private const val TABLE_NAME = "ttl"

private const val COLUMN_MEDIA_SERVICE_URI = "uri"

private const val COLUMN_TTL = "ttl"

private const val TAG = "MediaServiceDbHelper"

class MediaServiceDb(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE $TABLE_NAME (
                $COLUMN_MEDIA_SERVICE_URI TEXT PRIMARY KEY,
                $COLUMN_TTL TEXT
            )
        """.trimIndent()
        )
    }

    /**
     * Any bump of DATABASE_VERSION above 1 makes opening an existing database fail here until a
     * migration is written.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        throw IllegalStateException(
            "Database upgrade triggered but no migration has been implemented."
        )
    }

    fun updateTTLForAsset(mediaServiceUri: String, timeToLive: MediaServiceTTL) {
        val values =
            ContentValues().apply {
                put(COLUMN_MEDIA_SERVICE_URI, mediaServiceUri)
                put(COLUMN_TTL, getMediaServiceTTLAsString(timeToLive))
            }

        // Because the URI column is the primary key, replace overwrites the earlier TTL for the
        // same URI instead of adding a second row.
        put(values)
    }

    fun getTTLForAsset(mediaServiceUri: String): MediaServiceTTL? {
        var ttl: MediaServiceTTL? = null
        get(mediaServiceUri) { cursor ->
            when (cursor.count) {
                0 -> {
                    ttl = null
                    // This only leaves the lambda; ttl is already null, so the method returns
                    // null.
                    return@get
                }
                1 -> {
                    cursor.moveToFirst()
                    // Index 0 is COLUMN_TTL, the only column the query in get asks for.
                    val dbAsStr = cursor.getString(0)
                    ttl = getMediaServiceTTLFromString(dbAsStr)
                }
                else -> {
                    val msg =
                        """
                    Found multiple TTLs for the same media service asset:
                        $mediaServiceUri
                    """.trimIndent()

                    AxleLog.error(TAG, msg)
                    throw MediaServiceException.InvalidDB(msg)
                }
            }
        }

        return ttl
    }

    fun clearTTLForAsset(mediaServiceUri: String) {
        clear(mediaServiceUri)
    }

    private fun put(values: ContentValues) {
        writableDatabase.use { db -> db.replace(TABLE_NAME, null, values) }
    }

    /**
     * The cursor and database are closed once callback returns, so callback must read all it needs
     * before then. Crossinline stops callback from returning out of the caller, which is why it
     * exits with return@get.
     */
    private inline fun get(mediaServiceUri: String, crossinline callback: (Cursor) -> Unit) {
        readableDatabase.use { db ->
            db.query(
                    TABLE_NAME,
                    arrayOf(COLUMN_TTL),
                    "$COLUMN_MEDIA_SERVICE_URI = ?",
                    arrayOf(mediaServiceUri),
                    null,
                    null,
                    null
                )
                .use { cursor -> callback(cursor) }
        }
    }

    private fun clear(mediaServiceUri: String) {
        writableDatabase.use { db ->
            db.delete(TABLE_NAME, "$COLUMN_MEDIA_SERVICE_URI = ?", arrayOf(mediaServiceUri))
        }
    }
}
