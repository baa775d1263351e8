package com.amazon.wellness.slac.liveWorkout

/**
 * The two kinds of live workout request this package sends out.
 */
internal enum class LiveWorkoutEventType {
  START, STOP
}
