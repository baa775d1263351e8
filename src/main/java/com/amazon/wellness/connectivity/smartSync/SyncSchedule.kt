package com.amazon.wellness.connectivity.smartSync

data class SyncSchedule(
    val cadenceMilliseconds: Long? = null,
    val relativeStartTimeMilliseconds: Long? = null,
    val relativeEndTimeMilliseconds: Long? = null,
) {

    /**
     * If relativeStartTimeMilliseconds, relativeEndTimeMilliseconds and cadenceMilliseconds are not null
     * and within the valid range and relativeStartTimeMilliseconds is not after relativeEndTimeMilliseconds
     * then it is a valid schedule and should be used
     */
    fun isValidSchedule(): Boolean {
        // Both ends are inclusive, so a start equal to the end passes as a zero-length window;
        // cadence has only a lower bound.
        return relativeStartTimeMilliseconds != null &&
                relativeEndTimeMilliseconds != null &&
                cadenceMilliseconds != null &&
                (0 <= relativeStartTimeMilliseconds && MAX_DAILY_TIME_MILLIS >= relativeStartTimeMilliseconds) &&
                (0 <= relativeEndTimeMilliseconds && MAX_DAILY_TIME_MILLIS >= relativeEndTimeMilliseconds) &&
                cadenceMilliseconds >= MIN_SYNC_CADENCE_MILLIS &&
                relativeStartTimeMilliseconds <= relativeEndTimeMilliseconds
    }

}
