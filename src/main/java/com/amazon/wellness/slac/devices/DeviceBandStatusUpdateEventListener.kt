package com.amazon.wellness.slac.devices

/**
 * Implementations are called from a coroutine, so onUpdate may suspend without blocking the
 * caller.
 */
interface DeviceBandStatusUpdateEventListener {
    /**
     * Call whenever there is an Android Bluetooth status update event
     */
    suspend fun onUpdate(event: DeviceBandStatusUpdateEvent)
}
