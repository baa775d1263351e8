/*
 * The result of starting a live workout. Success always holds a workout; failure holds an error
 * and may hold no workout.
 */
package com.amazon.wellness.slac.liveWorkout

sealed class LiveWorkoutStartResponse(val currentWorkout: LiveWorkout?) : LiveWorkoutResponse {
  class Success(currentWorkout: LiveWorkout) : LiveWorkoutStartResponse(currentWorkout)

  class Failure(val error: LiveWorkoutError, currentWorkout: LiveWorkout?) :
    LiveWorkoutStartResponse(currentWorkout)

}
