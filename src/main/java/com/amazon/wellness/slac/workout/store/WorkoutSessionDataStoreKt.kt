@file:JvmName("WorkoutSessionDataStoreKt")

package com.amazon.wellness.slac.workout.store

/**
 * Logging
 */
const val WORKOUT_STORE_LOG_TAG = "WorkoutSessionDataStore"
