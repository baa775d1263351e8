package com.amazon.wellness.slac.liveWorkout

/**
 * Use UNKNOWN when no intensity level can be assigned.
 */
internal enum class LiveHRIntensity {
    HIGH, MEDIUM, LOW, UNKNOWN
}
