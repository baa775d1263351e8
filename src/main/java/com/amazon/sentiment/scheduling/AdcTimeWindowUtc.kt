/*
 * Schedule window as start and end seconds after UTC midnight.
 */
package com.amazon.sentiment.scheduling

data class AdcTimeWindowUtc(
    val startTimeFromMidnightSecsUtc: Int,
    val endTimeFromMidnightSecsUtc: Int,
)
