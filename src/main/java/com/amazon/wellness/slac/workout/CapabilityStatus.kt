package com.amazon.wellness.slac.workout

/**
 * A supported capabilities and availability of a workout session
 */
enum class CapabilityStatus {
    /**
     * Used when the capability exists but cannot be used right now, for example when the band is
     * disconnected.
     */
    AVAILABLE,
    UNAVAILABLE,
    NOT_SUPPORTED
}
