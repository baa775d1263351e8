package com.amazon.wellness.insights.notifications.rulehandlers

// Abstraction to allow testing of various time dependent functions.
interface TimeProvider {
    /**
     * Timestamps are epoch milliseconds in UTC.
     */
    fun isTimestampInThePast(utcTimestamp: Long): Boolean
    fun calculateTimeDifferenceFromNow(utcTimestamp: Long): Long
}
