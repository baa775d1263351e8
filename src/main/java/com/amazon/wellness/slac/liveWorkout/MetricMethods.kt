/*
 * Fixed string names for the register, start and stop live workout operations.
 */
package com.amazon.wellness.slac.liveWorkout

object MetricMethods {
    const val REGISTER_LIVE_WORKOUT = "LiveWorkoutManager.registerLiveWorkout"
    const val START_LIVE_WORKOUT = "LiveWorkoutManager.startLiveWorkout"
    const val STOP_LIVE_WORKOUT = "LiveWorkoutManager.stopLiveWorkout"
}
