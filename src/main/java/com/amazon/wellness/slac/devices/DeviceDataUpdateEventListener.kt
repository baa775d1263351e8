package com.amazon.wellness.slac.devices

/**
 * Called synchronously on the handler's serial dispatcher, so slow work here delays later updates.
 */
interface DeviceDataUpdateEventListener {
    /**
     * Receives Axle device updates as [DeviceDataUpdateEvent]
     */
    fun onUpdate(update: DeviceDataUpdateEvent)
}
