/*
 * Queries the Android calendar provider for events that lie wholly inside a time window and turns
 * the rows that pass its filters into CalendarEvent objects. Both public methods run the same
 * query with EVENT_PROJECTION and read columns by the index constants in the companion. They skip
 * all-day rows, cancelled rows and rows whose self-attendee status is declined, invited or
 * tentative, and close the cursor in a finally block. getEventsFromSelectedCalendars also drops
 * rows whose column-0 value is in the exclude set from UserSettingsController.
 */
package com.amazon.sentiment.calendar

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.settings.UserSettingsController
import java.util.ArrayList
import java.util.Date

/**
 * Keeps only the Context, which it uses for its content resolver; each call opens and closes its
 * own cursor, so no state carries over between calls.
 */
class CalendarModuleImpl(private val context: Context) {

    companion object {
        private const val TAG = "CalendarImpl"

        // The indices for the projection array below.
        private val PROJECTION_ID_INDEX = 0
        private val PROJECTION_DTSTART_INDEX = 1
        private val PROJECTION_DTEND_INDEX = 2
        private val PROJECTION_TITLE_INDEX = 3
        private val PROJECTION_ALL_DAY_INDEX = 4
        private val PROJECTION_STATUS_INDEX = 5
        private val PROJECTION_SELF_ATTENDEE_STATUS = 6
    }

    /**
     * Every read is positional, so the order of this array and the PROJECTION_* constants must
     * change together; index 0 here is CALENDAR_ID, so the value later stored as eventId and
     * checked against the exclude list is that column's value.
     */
    private val EVENT_PROJECTION: Array<String> = arrayOf(
        CalendarContract.Events.CALENDAR_ID, // 0
        CalendarContract.Events.DTSTART, // 1
        CalendarContract.Events.DTEND, // 2
        CalendarContract.Events.TITLE, // 3
        CalendarContract.Events.ALL_DAY, // 4
        CalendarContract.Events.STATUS, // 5
        CalendarContract.Events.SELF_ATTENDEE_STATUS // 6
    )

    /**
     * Returns events whose DTSTART is at or after startTime and whose DTEND is at or before
     * endTime, both in epoch milliseconds, so an event crossing either edge is left out: for a
     * window of 1000..5000, a row with DTSTART 2000 and DTEND 6000 is not returned. The result is
     * an empty array for a reversed window, a null cursor or no matching rows, and equal start and
     * end are allowed.
     */
    fun getCalendarEvents(startTime: Date, endTime: Date): Array<CalendarEvent> {
        val events = ArrayList<CalendarEvent>()

        val startTimeMillis = startTime.time
        val endTimeMillis = endTime.time

        val uri: Uri = CalendarContract.Events.CONTENT_URI

        // defend against invalid times being passed in
        if (startTimeMillis > endTimeMillis) return events.toTypedArray()

        // Selection arguments are bound as strings, so the millisecond values are passed as their
        // decimal text.
        val startTimeString: String = startTimeMillis.toString()
        val endTimeString: String = endTimeMillis.toString()

        val selection = "((${CalendarContract.Events.DTSTART} >= ?) AND (${CalendarContract.Events.DTEND} <= ?))"
        val selectionArgs = arrayOf(startTimeString, endTimeString)

        // Submit the query
        val cursor: Cursor? = context.contentResolver.query(uri, EVENT_PROJECTION, selection, selectionArgs, null)

        // A null cursor is only logged, and the caller gets the empty array.
        if (cursor != null) {
            try {
                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        // The flags are reset for each row, and a flag whose column is null stays
                        // false, so a row with no ALL_DAY, STATUS or attendee value is kept.
                        var allDay = false
                        var cancelled = false
                        var excludedRsvp = false

                        // Each flag is read in its own try, so an IllegalStateException from one
                        // column leaves only that flag false and the other columns are still
                        // checked.
                        try {
                            if (cursor.getString(PROJECTION_ALL_DAY_INDEX) != null) {
                                // A non-numeric value makes toInt throw NumberFormatException, a
                                // subclass of IllegalArgumentException. This catch does not handle
                                // it; the outer handler does, which ends the scan and returns the
                                // events gathered up to that row.
                                val allDayInt = cursor.getString(PROJECTION_ALL_DAY_INDEX).toInt()
                                allDay = allDayInt == 1
                            }
                        } catch (e: IllegalStateException) {
                        }

                        try {
                            if (cursor.getString(PROJECTION_STATUS_INDEX) != null) {
                                val cancelledInt = cursor.getString(PROJECTION_STATUS_INDEX).toInt()
                                cancelled = cancelledInt == CalendarContract.Events.STATUS_CANCELED
                            }
                        } catch (e: IllegalStateException) {
                        }

                        try {
                            if (cursor.getString(PROJECTION_SELF_ATTENDEE_STATUS) != null) {
                                val rsvpStatus = cursor.getString(PROJECTION_SELF_ATTENDEE_STATUS).toInt()
                                // Only a status other than these three lets the row through, so
                                // accepted events and any other status values are kept.
                                excludedRsvp = rsvpStatus == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED ||
                                        rsvpStatus == CalendarContract.Attendees.ATTENDEE_STATUS_INVITED ||
                                        rsvpStatus == CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE
                            }
                        } catch (e: IllegalStateException) {
                        }

                        if (!allDay && !cancelled && !excludedRsvp) {
                            val eventStartTime = cursor.getString(PROJECTION_DTSTART_INDEX)
                            val eventEndTime = cursor.getString(PROJECTION_DTEND_INDEX)
                            val eventId = cursor.getString(PROJECTION_ID_INDEX)
                            val eventTitle = cursor.getString(PROJECTION_TITLE_INDEX)

                            // All four text columns must be non-null; a row missing any of them is
                            // dropped without logging.
                            if (eventStartTime != null &&
                                eventEndTime != null &&
                                eventId != null &&
                                eventTitle != null) {
                                events.add(CalendarEvent(eventId, eventStartTime, eventEndTime, eventTitle))
                            }
                        }
                    }
                }
            } catch (e: IllegalArgumentException) {
                // Reached for an IllegalArgumentException from any read in the loop, including a
                // failed number parse; rows added before it stay in the result.
                Logger.e(TAG, "No calendar events found!")
            } finally {
                // Closing in finally releases the cursor on normal exit, after the caught
                // exception and when any other exception escapes.
                cursor.close()
            }
        } else {
            Logger.e(TAG, "Unable to query for calendar events!")
        }

        return events.toTypedArray()
    }

    /**
     * Uses the same query, the same window rule and the same filters as getCalendarEvents, plus a
     * skip for rows whose column-0 value is in the user's exclude set. The set is read once per
     * call, before the time check, so it is fetched even when the window is reversed.
     */
    fun getEventsFromSelectedCalendars(startTime: Date, endTime: Date): Array<CalendarEvent> {
        val eventIds: Set<String> = UserSettingsController(context).getCalendarIdsExcludeList()
        val events = ArrayList<CalendarEvent>()

        val startTimeMillis = startTime.time
        val endTimeMillis = endTime.time

        val uri: Uri = CalendarContract.Events.CONTENT_URI

        // defend against invalid times being passed in
        if (startTimeMillis > endTimeMillis) return events.toTypedArray()

        val startTimeString = startTimeMillis.toString()
        val endTimeString = endTimeMillis.toString()

        val selection = "((${CalendarContract.Events.DTSTART} >= ?) AND (${CalendarContract.Events.DTEND} <= ?))"
        val selectionArgs = arrayOf(startTimeString, endTimeString)

        // Submit the query
        val cursor = context.contentResolver.query(uri, EVENT_PROJECTION, selection, selectionArgs, null)

        if (cursor != null) {
            try {
                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        var allDay = false
                        var cancelled = false
                        var excludedRsvp = false

                        try {
                            if (cursor.getString(PROJECTION_ALL_DAY_INDEX) != null) {
                                val allDayInt = cursor.getString(PROJECTION_ALL_DAY_INDEX).toInt()
                                allDay = allDayInt == 1
                            }
                        } catch (e: IllegalStateException) {
                        }

                        try {
                            if (cursor.getString(PROJECTION_STATUS_INDEX) != null) {
                                val cancelledInt = cursor.getString(PROJECTION_STATUS_INDEX).toInt()
                                cancelled = cancelledInt == CalendarContract.Events.STATUS_CANCELED
                            }
                        } catch (e: IllegalStateException) {
                        }

                        try {
                            if (cursor.getString(PROJECTION_SELF_ATTENDEE_STATUS) != null) {
                                val rsvpStatus = cursor.getString(PROJECTION_SELF_ATTENDEE_STATUS).toInt()
                                excludedRsvp = rsvpStatus == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED ||
                                        rsvpStatus == CalendarContract.Attendees.ATTENDEE_STATUS_INVITED ||
                                        rsvpStatus == CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE
                            }
                        } catch (e: IllegalStateException) {
                        }

                        val event = cursor.getString(PROJECTION_ID_INDEX)
                        // A null column-0 value never matches the set, so this check does not
                        // exclude the row; the null check before adding drops it instead.
                        val eventInCalendar = event != null && eventIds.contains(event)

                        if (!allDay && !cancelled && !excludedRsvp && !eventInCalendar) {
                            val eventStartTime = cursor.getString(PROJECTION_DTSTART_INDEX)
                            val eventEndTime = cursor.getString(PROJECTION_DTEND_INDEX)
                            val eventId = cursor.getString(PROJECTION_ID_INDEX)
                            val eventTitle = cursor.getString(PROJECTION_TITLE_INDEX)

                            if (eventStartTime != null &&
                                eventEndTime != null &&
                                eventId != null &&
                                eventTitle != null) {
                                events.add(CalendarEvent(eventId, eventStartTime, eventEndTime, eventTitle))
                            }
                        }
                    }
                }
            } catch (e: IllegalArgumentException) {
                // Unlike getCalendarEvents, this handler also passes the exception to the logger.
                Logger.e(TAG, "No calendar events found!", e)
            } finally {
                cursor.close()
            }
        } else {
            Logger.e(TAG, "Unable to query for calendar events!")
        }

        return events.toTypedArray()
    }
}
