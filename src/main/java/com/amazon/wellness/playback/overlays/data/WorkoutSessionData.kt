package com.amazon.wellness.playback.overlays.data

import com.amazon.wellness.playback.overlays.dataModel.WorkoutSessionStatus

/**
 * Workout Session Data Retrieved from WRK_D.
 *
 * <p> This class will have additional data as required by the overlay features
 * </p>
 *
 * <p>
 * NOTE: The fields are nullable by default so that we know when data is retrieved and ready to use,
 * and we can leverage kotlin's built in noneNull fields i.e. ?.let{} to safely invoke functions
 * expecting a non-null value.
 * </p>
 *
 * @property workoutStatus the app-relevant session status retrieved from WRK-D,
 * pre-mapped to our dedicated feature enum, see [WorkoutSessionStatus]
 */
data class WorkoutSessionData(val workoutStatus: WorkoutSessionStatus? = null)
