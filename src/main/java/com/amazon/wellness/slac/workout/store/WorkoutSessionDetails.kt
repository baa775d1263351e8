/*
 * Models a stored workout session as a sealed class hierarchy. Its data subtype,
 * WorkoutSessionDataDetails, carries the session fields, and nested enums list the workflow,
 * session, sync and update states those fields can take.
 */
package com.amazon.wellness.slac.workout.store

import com.amazon.wellness.slac.ActivityLiveWorkoutSessionSubtype
import com.amazon.wellness.slac.ActivityWorkoutSessionOrigin

/**
 * Data details of the workout session
 */

internal sealed class WorkoutSessionDetails(
    open val sessionId: String?
) {
    /**
     * Each field has a matching column constant in WorkoutSessionStoreSQLiteHelper, and the table
     * also keeps _id and record_version. Times are Long milliseconds, while pause times,
     * capabilities and the version sequence number are plain strings.
     */
    data class WorkoutSessionDataDetails(
        override val sessionId: String?,
        val startTimeMilliseconds: Long,
        val endTimeMilliseconds: Long,
        val pauseTimesUtc: String?,
        val activitySubtype: ActivityLiveWorkoutSessionSubtype?,
        val activitySessionOrigin: ActivityWorkoutSessionOrigin?,
        val workflowType: WorkflowType?,
        val capabilities: String?,
        val sessionState: SessionState?,
        val syncMinuteFreq: Int,
        val versionSequenceNumber: String?,
        val timeshiftVersionId: String?,
        val contentId: String?,
        val pauseStartTimeMilliseconds: Long,
        val lastSyncTimeMilliseconds: Long,
        val lastSyncState: LastSyncState?,
        val lastUpdateTimeMilliseconds: Long,
        val lastUpdateState: LastUpdateState?
    ) : WorkoutSessionDetails(sessionId)


    internal enum class WorkflowType {
        Assessment,
        Playback,
        LiveWorkout
    }

    internal enum class SessionState {
        Active,
        Inactive,
        AutoStopped
    }

    internal enum class LastSyncState {
        NotSyncing,
        Syncing
    }

    internal enum class LastUpdateState {
        Failure,
        Success
    }
}
