package com.amazon.wellness.slac.devices

/**
 * Used to track Axle device watch data update events
 * Enables subscribers of [DeviceDataHandler] to receive updates through [DeviceDataUpdateEventListener]
 */
sealed class DeviceDataUpdateEvent {
    /**
     * Device data updates
     * @property batteryLevel current battery level
     * @property presence is device on wrist or off wrist
     */
    data class DeviceDataEvent(val batteryLevel: Int? = null, val presence: WristState? = null): DeviceDataUpdateEvent()
}
