package com.amazon.wellness.connectivity.smartSync

/**
 * A null interval together with inSmartScheduledSyncWindow false still means syncing as soon as
 * possible.
 */
data class NextSyncInterval(
    /*
     * interval duration in millis for sync schedulers to observe before invoking next sync cycle.
     * No interval means sync should be performed as soon as possible.
     */
    val nextSyncIntervalMillis: Int? = null,
    /*
     * if true, then the current time is within a smart scheduled sync window.
     * In other words, true means smart scheduled sync should get invoked, false otherwise
     */
    val inSmartScheduledSyncWindow: Boolean
)
