/*
 * Lists the states a live workout session can be in, including automatic pause and automatic stop.
 */
package com.amazon.wellness.slac.liveWorkout

enum class LiveWorkoutSessionState {

  NOT_STARTED,
  IN_PROGRESS,
  PAUSED,
  STOPPED,
  AUTO_PAUSED,


  AUTO_STOPPED,

}
