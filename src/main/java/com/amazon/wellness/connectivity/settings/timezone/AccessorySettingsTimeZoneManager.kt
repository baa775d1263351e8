package com.amazon.wellness.connectivity.settings.timezone

import com.amazon.alexa.accessory.Accessory

/**
 * Implementations suspend, so callers must invoke them from a coroutine.
 */
interface AccessorySettingsTimeZoneManager {
    /**
     * @param accessory the accessory to update
     * Updates the time zone setting on the given accessory
     */
    suspend fun updateTimeZoneSetting(accessory: Accessory)
}
