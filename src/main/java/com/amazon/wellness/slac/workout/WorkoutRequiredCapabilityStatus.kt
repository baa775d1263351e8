package com.amazon.wellness.slac.workout

/**
 * The required workout capability for tracking workout and it's corresponding status
 */
data class WorkoutRequiredCapabilityStatus(
    var supportsLiveHeartRate: CapabilityStatus? = null,
    var supportsPoints: CapabilityStatus? = null,
    var deviceBatteryAboveThreshold: CapabilityStatus? = null
)
