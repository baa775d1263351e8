package com.amazon.wellness.playback.liveWorkout

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.slac.ActivityLiveWorkoutSessionSubtype
import com.amazon.wellness.slac.ActivityWorkoutSessionOrigin
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutError

private const val SUBTAG = "[LiveWorkoutClient]"

// Metric Definitions
const val lwtStartLiveWorkoutListenerMetricMethodName = "liveWorkoutClient.startLiveWorkoutListener"

// start and end times for startLiveWorkout() call
const val lwtStartLiveWorkoutMetricMethodName = "liveWorkoutClient.startLiveWorkout"
const val lwtStartLiveWorkoutTimeoutMetricMethodName = "liveWorkoutClient.startLiveWorkout.timeout"

// start and end times for stopLiveWorkout() call
const val lwtStopLiveWorkoutMetricMethodName = "liveWorkoutClient.stopLiveWorkout"
const val lwtStopLiveWorkoutTimeoutMetricMethodName = "liveWorkoutClient.stopLiveWorkout.timeout"

/**
 * Timeout budget for SLAC calls; 10000 ms is 10 seconds.
 */
const val slacCallTimeoutInMilliSeconds = 10000L

// Client identification for the SLAC backend
val clientOrigin = ActivityWorkoutSessionOrigin.Playback

/**
 * Never throws: a null or unrecognized subtype is logged at info level and mapped to Other, so
 * callers always get a usable enum value.
 */
fun activitySessionSubtypeStringToEnum(activitySessionSubtype: String?): ActivityLiveWorkoutSessionSubtype {
  return try {
    // The null case throws on purpose so it shares the same log-and-fallback path as a failed
    // fromValue lookup.
    if (activitySessionSubtype !== null) {
      ActivityLiveWorkoutSessionSubtype.fromValue(activitySessionSubtype)
    } else {
      throw Exception("No activitySessionSubtype passed in!")
    }
  } catch (err: Exception) {
    AxleLog.info(
      "Playback",
      "$SUBTAG Unrecognized ActivityWorkoutSessionSubtype $activitySessionSubtype.",
    )
    ActivityLiveWorkoutSessionSubtype.Other
  }
}

/**
 * The else branch keeps a dimension value for error subtypes not listed here, so new
 * LiveWorkoutError kinds still report as "unknownErrorType".
 */
fun LiveWorkoutError.toMetricDimensionValue(): String {
  return when (this) {
    is LiveWorkoutError.WorkoutAlreadyExistsError -> "workoutAlreadyExistsError"
    is LiveWorkoutError.WorkoutNotExistsError -> "workoutNotExistsError"
    is LiveWorkoutError.WorkoutSessionIdInvalidError -> "workoutSessionIdInvalidError"
    is LiveWorkoutError.VersionIdError -> "versionIdError"
    is LiveWorkoutError.WorkoutOperationFailedError -> "workoutOperationFailedError"
    is LiveWorkoutError.WorkoutUnknownError -> "workoutUnknownError"
    else -> "unknownErrorType"
  }
}
