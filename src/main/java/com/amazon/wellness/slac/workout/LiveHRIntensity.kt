package com.amazon.wellness.slac.workout

/**
 * The current zone for given heart rate. Calculation of the zone depends on the current user profile.
 */
enum class LiveHRIntensity {
    HIGH,
    MEDIUM,
    LOW,
    /**
     * Starting value before any sample, and the value restored after a STOP stream event.
     */
    UNKNOWN
}
