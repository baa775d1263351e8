package com.amazon.wellness.slac.devices

/**
 * Bluetooth band connectivity status
 */
enum class BandStatus {
    /**
     * UNKNOWN is a distinct state from DISCONNECTED, used before any status has been reported.
     */
    UNKNOWN,
    DISCONNECTED,
    CONNECTED
}
