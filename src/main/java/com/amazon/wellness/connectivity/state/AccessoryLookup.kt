package com.amazon.wellness.connectivity.state

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession

/**
 * Looks up the [AccessorySession] of an [Accessory] through a [DefaultAccessoryStateHandler].
 */
private class AccessoryLookup(
    private val handler: DefaultAccessoryStateHandler,
    private val accessory: Accessory
) {
    /**
     * Gets the matching [AccessorySession] for the [com.amazon.alexa.accessory.Accessory].
     */
    fun session(): AccessorySession? {
        // Returns null when the handler's accessories hold no session for this accessory, and
        // callers must handle that.
        return handler.accessories.getSession(accessory)
    }
}
