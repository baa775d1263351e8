package com.amazon.wellness.connectivity.telemetry.operational

/**
 * Returns the current time in milliseconds since the epoch, using [System.currentTimeMillis].
 */
internal object CurrentTimeMillis : () -> Long {
    /**
     * Reads the wall clock, so values can jump backwards or forwards when the device time changes.
     */
    override fun invoke() = System.currentTimeMillis()
}
