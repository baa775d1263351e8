/*
 * Failures of live workout operations as a sealed hierarchy, so a when over LiveWorkoutError can
 * be exhaustive.
 */
package com.amazon.wellness.slac.liveWorkout

/**
 * Subclasses carry the workout they concern as currentWorkout; only the last two allow it to be
 * null, and WorkoutNotExistsError carries none.
 */
sealed class LiveWorkoutError(message: String? = null) : Exception(message) {

    class WorkoutAlreadyExistsError(message: String? = null, val currentWorkout: LiveWorkout) :
        LiveWorkoutError(message)

    class WorkoutNotExistsError(message: String? = null) : LiveWorkoutError(message)

    class WorkoutSessionIdInvalidError(message: String? = null, val currentWorkout: LiveWorkout) :
        LiveWorkoutError(message)

    class VersionIdError(message: String? = null, val currentWorkout: LiveWorkout) :
        LiveWorkoutError(message)

    class WorkoutOperationFailedError(message: String? = null, val currentWorkout: LiveWorkout?) :
        LiveWorkoutError(message)

    class WorkoutUnknownError(message: String? = null, val currentWorkout: LiveWorkout?) :
        LiveWorkoutError(message)

}
