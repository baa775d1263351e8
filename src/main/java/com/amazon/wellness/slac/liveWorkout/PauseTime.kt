/*
 * Holds one pause's start and end times as nullable strings.
 */
package com.amazon.wellness.slac.liveWorkout

data class PauseTime(
    val pauseStartTime: String?,
    val pauseEndTime: String?,
)
