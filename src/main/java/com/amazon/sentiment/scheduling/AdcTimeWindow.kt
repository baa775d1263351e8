/*
 * Helpers that test clock times against local windows and sort window lists by start time, then by
 * end time.
 */
package com.amazon.sentiment.scheduling

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * True only if the time of day of both Dates falls inside the inclusive window. For example, 10:00
 * to 11:00 is 36000 and 39600, which lie inside 32400..61200.
 */
fun AdcTimeWindowLocal.isWithinTimeWindow(startTime: Date, endTime: Date): Boolean {
    val startTimeFromMidnightInSecs = startTime.toTimeFromMidnightInSecs()
    val endTimeFromMidnightInSecs = endTime.toTimeFromMidnightInSecs()
    return (
        startTimeFromMidnightInSecs in startTimeFromMidnightSecsLocal..endTimeFromMidnightSecsLocal &&
            endTimeFromMidnightInSecs in startTimeFromMidnightSecsLocal..endTimeFromMidnightSecsLocal
        )
}

/**
 * The Date getters read hours, minutes and seconds in the default time zone, so the result is
 * local seconds since midnight; 09:30:15 gives 34215.
 */
fun Date.toTimeFromMidnightInSecs(): Long {
    return hours * TimeUnit.HOURS.toSeconds(1) +
        minutes * TimeUnit.MINUTES.toSeconds(1) +
        seconds
}

fun List<AdcTimeWindowLocal>.sortedByLocalTime(): List<AdcTimeWindowLocal> {
    return sortedWith(
        compareBy(
            { it.startTimeFromMidnightSecsLocal },
            { it.endTimeFromMidnightSecsLocal },
        )
    )
}

fun List<AdcTimeWindowUtc>.sortedByUtcTime(): List<AdcTimeWindowUtc> {
    return sortedWith(
        compareBy(
            { it.startTimeFromMidnightSecsUtc },
            { it.endTimeFromMidnightSecsUtc },
        )
    )
}
