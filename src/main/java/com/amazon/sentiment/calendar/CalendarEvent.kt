/*
 * Calendar event record whose id, start and end times, and title may each be null.
 */
package com.amazon.sentiment.calendar

data class CalendarEvent(
    val id: String?,
    val startTime: String?,
    val endTime: String?,
    val title: String?
)
