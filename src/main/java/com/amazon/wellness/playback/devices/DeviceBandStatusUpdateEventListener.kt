package com.amazon.wellness.playback.devices

/**
 * Defines callback for device band status updates.
 */
interface DeviceBandStatusUpdateEventListener {
    fun onUpdate(event: DeviceBandStatusUpdateEvent)
}
