package com.amazon.wellness.slac.devices

/**
 * Useful to represent on/off/neutral wrist state
 */
enum class WristState {
    ON_WRIST,
    OFF_WRIST,
    /**
     * Use UNKNOWN when the wrist state cannot be determined.
     */
    UNKNOWN
}
