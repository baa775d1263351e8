/*
 * Converts local schedule windows to UTC seconds from midnight and returns them sorted by UTC
 * start, then end. One offset serves every window; it comes from the constructor, or else from the
 * default time zone at the present instant.
 */
package com.amazon.sentiment.scheduling

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Pre-processes eligible ADC schedule time windows.
 */
class AdcTimeWindowPreprocessor(private val utcOffsetMillis: Long? = null) {

    fun preprocessLocalTimeWindows(localTimeWindows: List<AdcTimeWindowLocal>): List<AdcTimeWindowUtc> {
        val utcOffsetMillis = utcOffsetMillis ?: TimeZone.getDefault().getOffset(Date().time).toLong()
        return localTimeWindows
            .map {
                var startTimeUtc = convertLocalTimeToUtc(it.startTimeFromMidnightSecsLocal, utcOffsetMillis)
                var endTimeUtc = convertLocalTimeToUtc(it.endTimeFromMidnightSecsLocal, utcOffsetMillis)
                // Only the start decides the day shift, and the end moves with it so the duration
                // stays the same. An end can therefore fall outside 0..86399. For example, local
                // 01:00 to 03:00 at +2h gives -3600..3600, which is shifted to 82800..90000.
                if (startTimeUtc < 0) {
                    startTimeUtc += NUM_SECONDS_IN_DAY
                    endTimeUtc += NUM_SECONDS_IN_DAY
                } else if (startTimeUtc >= NUM_SECONDS_IN_DAY) {
                    startTimeUtc -= NUM_SECONDS_IN_DAY
                    endTimeUtc -= NUM_SECONDS_IN_DAY
                }
                AdcTimeWindowUtc(
                    startTimeFromMidnightSecsUtc = startTimeUtc,
                    endTimeFromMidnightSecsUtc = endTimeUtc
                )
            }
            .sortedByUtcTime()
    }

    private fun convertLocalTimeToUtc(localTimeSecs: Int, utcOffsetMillis: Long): Int {
        return localTimeSecs - TimeUnit.MILLISECONDS.toSeconds(utcOffsetMillis).toInt()
    }

    companion object {
        private val NUM_SECONDS_IN_DAY = TimeUnit.HOURS.toSeconds(24).toInt()
    }
}
