package com.amazon.wellness.slac.devices

/**
 * Used to track Android Bluetooth connectivity status updates
 */
sealed class DeviceBandStatusUpdateEvent {
    /**
     * Status updates for Android Bluetooth connectivity
     */
    data class DeviceBandStatusEvent(val bandStatus: BandStatus? = null): DeviceBandStatusUpdateEvent()
}
