package com.amazon.wellness.connectivity.state

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession

/**
 * Looks up the [AccessorySession] of an [Accessory] through a [DefaultAccessoryStateHandler]
 * while a requested accessory state is being set.
 */
private class SetAccessoryStateLookup(
    private val handler: DefaultAccessoryStateHandler,
    private val accessory: Accessory,
    private val feature: Int,
    private val requestedState: AccessoryState,
    private val updateOptions: UpdateOptions
) {
    /**
     * Gets the matching [AccessorySession] for the [com.amazon.alexa.accessory.Accessory].
     */
    fun session(): AccessorySession? {
        // The feature, requested state and update options are kept but not used here; the lookup
        // uses only the accessory.
        return handler.accessories.getSession(accessory)
    }
}
