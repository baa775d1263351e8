package com.amazon.wellness.start

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import java.io.File
import org.json.JSONObject

/**
 * The phone's calendar provider (`com.android.calendar`) for the start: it serves the calendars
 * and events of the calendar file that the system property `phone.calendar` names (a relative name
 * is taken from `start.dir`); without the property the phone has no calendars. The file holds a
 * `calendars` and an `events` array, each row an object of the contract's columns that the app
 * queries. The rows are kept in an in-memory SQLite database, so that the app's selections and
 * their arguments are answered as the phone's provider answers them; [shutdown] closes it.
 */
class PhoneCalendar : ContentProvider() {
    private lateinit var database: SQLiteDatabase

    override fun onCreate(): Boolean {
        // An in-memory database, so nothing written to it outlives the provider, and each start
        // reads the file again. shutdown closes it.
        database = SQLiteDatabase.create(null)
        // An empty property counts as no file. A relative name is taken from start.dir, default
        // ".". A missing file or malformed JSON throws here, so the provider fails to start rather
        // than serving no calendars.
        val file = System.getProperty(PROPERTY)?.takeIf { it.isNotEmpty() }
            ?.let { File(it).takeIf(File::isAbsolute) ?: File(System.getProperty("start.dir", "."), it) }
            ?.let { JSONObject(it.readText()) }
        // Both tables are always created, so that without a file or an array a query returns an
        // empty cursor instead of failing on a missing table.
        for ((table, columns) in TABLES) {
            database.execSQL("CREATE TABLE $table (${columns.joinToString()})")
            val rows = file?.optJSONArray(table) ?: continue
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                val values = ContentValues()
                // Only the row's own keys are set and other columns stay null. A key that is not a
                // column of the table makes the insert throw.
                for (column in row.keys()) {
                    // Numbers are cut to long, so 1.5 is stored as 1. A JSON true is not a Number
                    // and is stored as the text "true", so give all-day as 0 or 1.
                    when (val value = row.get(column)) {
                        JSONObject.NULL -> values.putNull(column)
                        is Number -> values.put(column, value.toLong())
                        else -> values.put(column, value.toString())
                    }
                }
                // A repeated calendar _ID breaks the primary key and throws here.
                database.insertOrThrow(table, null, values)
            }
        }
        return true
    }

    /**
     * Selection and its arguments go to SQLite unchanged. A null projection gives every column the
     * table has.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor = database.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun shutdown() = database.close()

    /**
     * For example, "vnd.android.cursor.dir/events".
     */
    override fun getType(uri: Uri): String = "vnd.android.cursor.dir/${table(uri)}"

    override fun insert(uri: Uri, values: ContentValues?): Uri = throw UnsupportedOperationException(READ_ONLY)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException(READ_ONLY)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException(READ_ONLY)

    /**
     * Only a URI with one path segment naming a table is served. A row URI such as .../events/5
     * has two segments and throws.
     */
    private fun table(uri: Uri): String =
        uri.pathSegments.singleOrNull()?.takeIf { it in TABLES } ?: throw IllegalArgumentException("Unknown URI $uri")

    /**
     * The table names are the contract URIs' last segments, "calendars" and "events", the same
     * names the file's arrays must use. The events table has no _ID, so a projection or selection
     * naming any unlisted column fails.
     */
    companion object {
        const val PROPERTY = "phone.calendar"
        private const val READ_ONLY = "The start's calendar is read from its file only"

        /** The tables that the app queries (the last segment of their content URIs), with the columns it reads. */
        private val TABLES = mapOf(
            Calendars.CONTENT_URI.lastPathSegment!! to listOf(
                "${Calendars._ID} INTEGER PRIMARY KEY", "${Calendars.NAME} TEXT", "${Calendars.ACCOUNT_NAME} TEXT",
            ),
            Events.CONTENT_URI.lastPathSegment!! to listOf(
                "${Events.CALENDAR_ID} INTEGER", "${Events.DTSTART} INTEGER", "${Events.DTEND} INTEGER",
                "${Events.TITLE} TEXT", "${Events.ALL_DAY} INTEGER", "${Events.STATUS} INTEGER",
                "${Events.SELF_ATTENDEE_STATUS} INTEGER",
            ),
        )
    }
}
