/*
 * Lists the device's calendars by querying the calendar content provider for id, name and account
 * name, and turns each complete row into a Calendar. The cursor is always closed, and a query that
 * returns no cursor yields an empty array.
 */
package com.amazon.sentiment.calendar

import android.content.Context
import android.database.Cursor
import android.provider.CalendarContract
import com.amazon.sentiment.instrumentation.Logger

class CalendarSelector(private val context: Context) {
    // Columns read for each calendar on the device
    private val CALENDAR_PROJECTION = arrayOf(CalendarContract.Calendars._ID,
        CalendarContract.Calendars.NAME,
        CalendarContract.Calendars.ACCOUNT_NAME)

    private var PROJECTION_ID_INDEX = 0
    private val PROJECTION_NAME_INDEX = 1
    private val PROJECTION_ACCOUNT_NAME_INDEX = 2

    /**
     * Rows with a null id, name or account name are dropped. An IllegalArgumentException during
     * the scan keeps the rows already read, so three good rows before the failure still return
     * three calendars.
     */
    fun getAllCalendars(): Array<Calendar> {
        val calendarsList = mutableListOf<Calendar>()
        val uri = CalendarContract.Calendars.CONTENT_URI
        val cursor: Cursor? =
            context.contentResolver.query(uri, CALENDAR_PROJECTION, null, null, null)
        if (cursor != null) {
            try {
                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        val calendarId = cursor.getString(PROJECTION_ID_INDEX)
                        if (calendarId != null) {
                            val displayName = cursor.getString(PROJECTION_NAME_INDEX)
                            if (displayName != null) {
                                val accountName  = cursor.getString(PROJECTION_ACCOUNT_NAME_INDEX)
                                if (accountName != null) {
                                    calendarsList.add(Calendar(calendarId, displayName, accountName))
                                }
                            }
                        }
                    }
                }
            } catch (e: IllegalArgumentException) {
                Logger.e("CalendarSelector", "No calendar found!", e)
            } finally {
                // Runs on both the normal path and the exception path, so the cursor is released
                // before either return.
                cursor.close()
            }

            // The cursor is closed before returning.
            return calendarsList.toTypedArray()
        }
        else {
            // A null cursor means the query itself failed, and callers get an empty array rather
            // than null.
            Logger.e("CalendarSelector", "Unable to query for calendar events!")
            return arrayOf()
        }
    }
}
