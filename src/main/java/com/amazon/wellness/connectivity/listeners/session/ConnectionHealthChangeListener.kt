package com.amazon.wellness.connectivity.listeners.session

import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.connectivity.listeners.SessionStatus

/**
 * ConnectionHealthChangeListener allows registering a function which will be called
 * when the connection health of an accessory changes.
 */
interface ConnectionHealthChangeListener {
    /**
     * Invoked when the connection health of an accessory changes.
     *
     * @param accessory the reference to the accessory belonging to the [sessionStatus]
     * @param sessionStatus The current [SessionStatus] of the accessory.
     */
    fun onConnectionHealthChanged(accessory: Accessory, sessionStatus: SessionStatus)
}
