/*
 * Holds the metric names for SlacModule operations, each prefixed with its method name and, for
 * failures, an error suffix.
 */
package com.amazon.wellness.slac.reactNative

/**
 * Silences naming-convention inspection warnings for these constants.
 */
@Suppress("PropertyName")
object MetricMethods {
    const val ON_BIOMETRIC_DATA_UPDATE = "SlacModule.onBiometricDataUpdate"
    const val ON_START_LIVE_WORKOUT = "SlacModule.onStartLiveWorkout"
    const val START_WORKOUT_ALREADY_EXISTS_ERROR = "SlacModule.onStartLiveWorkout.WorkoutAlreadyExistsError"
    const val START_WORKOUT_UNKONWN_ERROR = "SlacModule.onStartLiveWorkout.WorkoutUnknownError"
    const val START_WORKOUT_WORKOUT_OPERATION_FAILED_ERROR = "SlacModule.onStartLiveWorkout.WorkoutOperationFailedError"
    const val START_WORKOUT_NOT_EXISTS_ERROR = "SlacModule.onStartLiveWorkout.WorkoutNotExistsError"
    const val ON_STOP_LIVE_WORKOUT = "SlacModule.onStopLiveWorkout"
    /**
     * The two unknown-error names differ only in the NotParsed or Parsed segment, so they are
     * recorded as separate metrics.
     */
    const val STOP_WORKOUT_NOT_PARSED_WORKOUT_UNKNOWN_ERROR =
        "SlacModule.onStopLiveWorkout.NotParsed.WorkoutUnknownError"
    const val STOP_WORKOUT_VERSION_ID_ERROR = "SlacModule.onStopLiveWorkout.VersionIdError"
    const val STOP_WORKOUT_SESSION_ID_INVALID_ERROR =
        "SlacModule.onStopLiveWorkout.WorkoutSessionIdInvalidError"
    const val STOP_WORKOUT_OPERATION_FAILED_ERROR =
        "SlacModule.onStopLiveWorkout.WorkoutOperationFailedError"
    const val STOP_WORKOUT_NOT_EXISTS_ERROR = "SlacModule.onStopLiveWorkout.WorkoutNotExistsError"
    const val STOP_WORKOUT_PARSED_WORKOUT_UNKNOWN_ERROR =
        "SlacModule.onStopLiveWorkout.Parsed.WorkoutUnknownError"
}
