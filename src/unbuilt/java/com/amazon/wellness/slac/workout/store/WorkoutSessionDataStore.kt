package com.amazon.wellness.slac.workout.store

/**
 * Public workout session data storage API.
 */
interface WorkoutSessionDataStore {

    /** Result of a read returning any number of sessions. */
    data class ReadResult(
            val sessionDetails: List<WorkoutSessionDetails>
    )

    /** Result of a read returning at most one session. */
    data class ReadOneResult(
            val sessionDetail: WorkoutSessionDetails?
    )
}
