/*
 * Closed set of live workout update kinds: a heart rate reading or a score.
 */
package com.amazon.wellness.slac.liveWorkout

sealed class LiveWorkoutUpdate() {
    data class LiveHRUpdate(val liveHR: Int, val liveHRIntensity: LiveHRIntensity?) : LiveWorkoutUpdate()
    data class LiveScoreUpdate(val liveScore: Int, val workoutSessionID: String? = null) : LiveWorkoutUpdate()
}
