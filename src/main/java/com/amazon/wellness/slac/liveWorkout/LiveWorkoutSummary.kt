/*
 * Summary of a live workout; the only thing it holds is an optional session ID.
 */
package com.amazon.wellness.slac.liveWorkout

data class LiveWorkoutSummary(val sessionID: String?)
