/*
 * Callback that receives every event a WorkoutController broadcasts.
 */
package com.amazon.wellness.playback.liveWorkout

interface WorkoutUpdateEventListener {
  fun onUpdate(update: WorkoutUpdateEvent)
}
