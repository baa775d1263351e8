/*
 * Sealed supertype that both the start and the stop responses implement.
 */
package com.amazon.wellness.slac.liveWorkout

sealed interface LiveWorkoutResponse
