package com.amazon.wellness.playback.devices

import com.amazon.wellness.playback.overlays.dataModel.WristState

/**
 * Model for device data update events
 */
sealed class DeviceDataUpdateEvent {

    /**
     * Class defining device battery and presence values
     *
     * @param batteryLevel Device battery percentage
     * @param presence Device wrist state
     */
    data class DeviceDataEvent(
        val batteryLevel: Int? = null,
        val presence: WristState? = null
    ) : DeviceDataUpdateEvent()
}
