package com.amazon.wellness.connectivity.settings.clock

import com.amazon.alexa.accessory.Accessory

/**
 * Tag shared with the scoped logger of the default clock display manager, so their log lines group
 * together.
 */
private val LOG_TAG = "AxleDeviceSettings"

/**
 * Interface to handle the Wearable clock display settings
 */
interface AccessorySettingsClockDisplayManager {

    /**
     * Will update the Wearables hour clock (12/24) setting
     */
    suspend fun updateHourClockSetting(accessory: Accessory, is24HourClock: Boolean)
}
