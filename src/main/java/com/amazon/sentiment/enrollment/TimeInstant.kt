package com.amazon.sentiment.enrollment

/**
 * A simple helper that encapsulates time instants.
 */
class TimeInstant {
    var time: Long? = null
        private set

    fun setTime(newTime: Long) {
        time = newTime
    }

    /**
     * Indicates if the time instant has happened more than [ago] milliseconds ago.
     */
    fun hasBeenMoreThan(ago: Long, currentTime: Long = System.currentTimeMillis()): Boolean {
        val time = time
        // A null time counts as not yet happened, so this returns false before setTime is called.
        // With time = 1000, currentTime = 4000 and ago = 3000 the gap is exactly 3000 and this
        // returns true.
        return time != null && (currentTime - time >= ago)
    }
}
