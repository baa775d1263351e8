/*
 * The result of stopping a live workout. Success holds the saved state, an optional summary and
 * the stopped workout; failure holds an error and possibly the current workout.
 */
package com.amazon.wellness.slac.liveWorkout

sealed class LiveWorkoutStopResponse : LiveWorkoutResponse {
  class Success(
    val sessionSavedState: SessionSavedState,
    val sessionSummary: LiveWorkoutSummary?,
    val stoppedWorkout: LiveWorkout
  ) : LiveWorkoutStopResponse()

  class Failure(
    val error: LiveWorkoutError,
    val currentWorkout: LiveWorkout?
  ) : LiveWorkoutStopResponse()

}
