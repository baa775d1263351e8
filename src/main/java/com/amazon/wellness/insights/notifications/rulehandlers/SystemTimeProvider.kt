/*
 * Compares UTC epoch-millisecond timestamps against the system clock, each call reading the clock
 * once.
 */
package com.amazon.wellness.insights.notifications.rulehandlers

/**
 * Concrete implementation of [TimeProvider] that uses System time.
 */
class SystemTimeProvider : TimeProvider {
    override fun isTimestampInThePast(utcTimestamp: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        // Strictly greater, so a timestamp equal to now is not yet past.
        return currentTime > utcTimestamp
    }

    override fun calculateTimeDifferenceFromNow(utcTimestamp: Long): Long {
        val currentTime = System.currentTimeMillis()
        // Positive for past timestamps: now 5000 and timestamp 3000 give 2000.
        return currentTime - utcTimestamp
    }
}
