package com.amazon.wellness.connectivity.smartSync

import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.remoteconfiguration.types.Schedule

/**
 * Interface class [NextSyncIntervalProvider] provides the next interval duration for sync scheduler to observe before invoking next sync cycle.
 * The next interval can be derived from the [Accessory] being synced and the sync start time.
 */
interface NextSyncIntervalProvider {

    /**
     * provides the next interval duration for sync to be performed, no interval means sync should be performed as soon as possible.
     */
    suspend fun getNextSyncInterval(accessory: Accessory, syncStartTimeEpochMillis: Long): NextSyncInterval

}

/**
 * Only renames the daily start and end times to relative ones; no validation happens here, so
 * callers check isValidSchedule before use.
 */
fun Schedule.toLocalSyncSchedule(): SyncSchedule {
    return SyncSchedule(
        cadenceMilliseconds = cadenceMilliseconds,
        relativeStartTimeMilliseconds = dailyStartTimeMilliseconds,
        relativeEndTimeMilliseconds = dailyEndTimeMilliseconds
    )
}
