package com.amazon.wellness.playback.devices

import androidx.annotation.Keep

/**
 * Listener for receiving device data updates and events.
 * To consume any events reported by this listener
 * you would have to subscribe to the events using [DeviceDataHandler.subscribe]
 */
interface DeviceDataUpdateEventListener {
    /**
     * Keeps the method name through code shrinking so implementations reached by name keep
     * working.
     */
    @Keep
    fun onUpdate(update: DeviceDataUpdateEvent)
}
