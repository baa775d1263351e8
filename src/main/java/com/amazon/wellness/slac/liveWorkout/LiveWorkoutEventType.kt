/*
 * Lists the two kinds of live workout event: start and stop.
 */
package com.amazon.wellness.slac.liveWorkout

enum class LiveWorkoutEventType {
  START, STOP
}
