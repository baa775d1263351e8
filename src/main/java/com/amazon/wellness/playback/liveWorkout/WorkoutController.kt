package com.amazon.wellness.playback.liveWorkout

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job

// Metric definitions

const val workoutSessionDurationMetricMethodName = "workoutController.sessionDuration"

// Time to first biometric data after the workout starts
const val timeToFirstBiometricUpdateMetricMethodName = "workoutController.timeToFirstBiometricUpdate"

// Average biometric update time per workout
const val timeBetweenBiometricUpdatesMetricMethodName = "workoutController.timeBetweenBiometricUpdates"

// Count of biometric data received during a workout
const val biometricUpdatesReceivedMethodName = "workoutController.biometricUpdatesReceived"
/**
 * Workouts shorter than 5000 ms (5 seconds) are below this threshold for recording the biometric
 * update count.
 */
const val minimumDurationToRecordBiometricUpdatesReceivedInMS = 5000

// Status to confirm the startWorkoutSession call succeeded
const val startLiveWorkoutFlowMetricMethodName = "workoutController.startLiveWorkoutFlow"

// Number of users abandoning the live workout experience because startWorkoutSession returned an error
const val liveWorkoutFlowAbandonedMetricMethodName = "workoutController.liveWorkoutFlow.abandoned"

/**
 * Status of the band connection state
 */
const val deviceStatusBecomesConnectedMetricMethodName = "workoutController.deviceStatusBecomesConnected"
const val deviceStatusBecomesDisconnectedMetricMethodName = "workoutController.deviceStatusBecomesDisconnected"

/**
 * Status of the presence of the band on the wrist
 */
const val devicePresenceBecomesOnWristMetricMethodName = "workoutController.devicePresenceBecomesOnWrist"
const val devicePresenceBecomesOffWristMetricMethodName = "workoutController.devicePresenceBecomesOffWrist"

const val deviceConnectedAtStartMetricMethodName = "workoutController.deviceConnectedAtStart"

private const val SUBTAG = "[WorkoutController]"

/**
 * Two minutes, so 120000 ms.
 */
private val BAND_NOT_CONNECTED_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2)
const val startWorkoutWithDeviceOnWristMetricMethodName = "workoutController.startWorkoutWithDeviceOnWrist"

/**
 * Extension function to determine if a [Job] is new.
 */
fun Job.isNew(): Boolean = !isActive && !isCompleted && !isCancelled
