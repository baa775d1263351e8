package com.amazon.sentiment.shim

import android.content.pm.PackageManager
import android.os.Build
import com.amazon.sentiment.calendar.CalendarModuleImpl
import com.amazon.sentiment.calendar.CalendarSelector
import com.amazon.sentiment.instrumentation.Logger
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.Date

/**
 * This module handles the communication between the application and Android Calendar APIs.
 */
class CalendarModule(val reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {
    val calendarModuleImpl = CalendarModuleImpl(reactContext)
    val calendarSelector = CalendarSelector(reactContext)

    private val LOG_TAG = "CalendarModule"
    private val E_FAILED_TO_FETCH_CALENDAR_EVENTS = "E_FAILED_TO_FETCH_CALENDAR_EVENTS"
    private val E_FAILED_TO_FETCH_ALL_CALENDARS = "E_FAILED_TO_FETCH_ALL_CALENDARS"
    private val E_FAILED_NO_READ_CALENDAR_PERMISSION = "E_FAILED_NO_READ_CALENDAR_PERMISSION"

    /**
     * Retrieves the list of all calendar events during the time range
     * @param startTime Start time (Unix timestamp, milliseconds)
     * @param endTime End time (Unix timestamp, milliseconds)
     * @return A list of all calendar events
     */
    @ReactMethod
    fun getCalendarEvents(startTime: Double, endTime: Double, promise: Promise) {
        // Without READ_CALENDAR the promise is rejected and no query is made.
        if (!checkPermission()) {
            promise.reject(E_FAILED_NO_READ_CALENDAR_PERMISSION, "No permission to read calendar")
            return
        }
        // JavaScript numbers arrive as Double; toLong drops any fractional milliseconds.
        val start = Date(startTime.toLong())
        val end = Date(endTime.toLong())
        Logger.d(LOG_TAG, "Query the calendar between {$start} and {$end}")

        val events = calendarModuleImpl.getCalendarEvents(start, end)
        val result = Arguments.createArray()
        // Unlike the selected-calendars query, an empty result here is rejected with
        // E_FAILED_TO_FETCH_CALENDAR_EVENTS, not resolved as an empty array, so callers must treat
        // that rejection as "no events".
        if (events.isEmpty()) {
            promise.reject(E_FAILED_TO_FETCH_CALENDAR_EVENTS,
                    "No Events Fetched between {$start} and {$end}")

        } else {
            for (eventData in events) {
                result.pushMap(eventData.toWritableMap())
            }
            promise.resolve(result)
        }
    }

    /**
     * Query calendar events from selected calendars only
     * @param startTime Start time (Unix timestamp, milliseconds)
     * @param endTime End time (Unix timestamp, milliseconds)
     * @return A list of all calendar events
     */
    @ReactMethod
    fun getCalendarEventsFromSelectedCalendars(startTime: Double, endTime: Double, promise: Promise) {
        if (!checkPermission()) {
            promise.reject(E_FAILED_NO_READ_CALENDAR_PERMISSION, "No permission to read calendar")
            return
        }
        val start = Date(startTime.toLong())
        val end = Date(endTime.toLong())
        Logger.d(LOG_TAG, "Query calendar events between {$start} and {$end}")
        // An empty result resolves to an empty array rather than rejecting.
        val events = calendarModuleImpl.getEventsFromSelectedCalendars(start, end)
        val result = Arguments.createArray()
        if (events.isNotEmpty()) {
            for (eventData in events) {
                result.pushMap(eventData.toWritableMap())
            }
        }
        promise.resolve(result)
    }

    /**
     * Queries the calendar content provider, returns value for all calendars
     *
     * @return A list of calendars
     */
    @ReactMethod
    fun getAllCalendars(promise: Promise) {
        if (!checkPermission()) {
            promise.reject(E_FAILED_NO_READ_CALENDAR_PERMISSION, "No permission to read calendar")
            return
        }
        Logger.d(LOG_TAG, "Query all calendars")
        // An empty calendar list resolves to an empty array.
        val calendars = calendarSelector.getAllCalendars()
        val result = Arguments.createArray()
        if (calendars.isNotEmpty()) {
            for (calendar in calendars) {
                result.pushMap(calendar.toWritableMap())
            }
        }
        promise.resolve(result)
    }

    /**
     * Checks if user has enabled calendar read permission
     * @return Boolean indicating whether permission is granted to read calendar
     */
    private fun checkPermission(): Boolean {
        // Before API 23 (M) calendar permission is granted at install time, so there is nothing to
        // check at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        } else {
            val res = reactContext.checkSelfPermission(android.Manifest.permission.READ_CALENDAR)
            return res == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun getName(): String {
        return "CalendarModule"
    }
}
