package com.amazon.wellness.slac.workout

/**
 * Used by a domain/capability that is required to track a Workout session
 */
enum class WorkoutRequiredCapability {
    SupportsLiveHeartRate,
    /**
     * Accepted in requests, but mapWorkoutRequiredCapabilities only logs it and leaves its status
     * null.
     */
    SupportsPoints,
    DeviceBatteryAboveThreshold
}
