package com.amazon.wellness.connectivity.datacollection

/**
 * Provider of the current time in milliseconds since Unix epoch time.
 */
private object CurrentTimeMillisProvider : () -> Long {

    /**
     * Wall-clock time can jump when the device clock changes.
     */
    override fun invoke(): Long {
        return System.currentTimeMillis()
    }
}
