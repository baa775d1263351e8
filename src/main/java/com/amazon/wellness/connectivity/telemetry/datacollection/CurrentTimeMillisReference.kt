package com.amazon.wellness.connectivity.telemetry.datacollection

/**
 * Reference to the system time.
 */
private object CurrentTimeMillisReference: () -> Long {
    /**
     * Wall-clock time, so values can jump if the device clock is changed; not suited to measuring
     * elapsed intervals.
     */
    override fun invoke(): Long = System.currentTimeMillis()
}
