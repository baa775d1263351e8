/*
 * Sets the hour clock format (12 or 24 hour) shown on an accessory. Each call to
 * updateHourClockSetting runs inside the doLinearly block of a SingleThreadedActor. Inside it, the
 * TWENTY_FOUR_HOUR_CLOCK_SUPPORT gate is checked and the requested format is picked, or 12 hour is
 * forced when the gate is off. The private helper then reads the current ClockDisplayV1 setting
 * and writes it back only when gatewayHourClock differs. Settings errors are logged and not passed
 * to the caller.
 */
package com.amazon.wellness.connectivity.settings.clock

import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.featureGating.ConnectivityFeature
import com.amazon.wellness.connectivity.featureGating.ConnectivityFeatureGatingService
import com.amazon.wellness.connectivity.settings.AccessorySettingsException
import com.amazon.wellness.connectivity.settings.AccessorySettingsHandler
import com.amazon.wellness.connectivity.settings.UpdateOptions
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.connectivity.utility.SingleThreadedActor
import com.amazon.wellness.io.format.settings.ClockDisplayV1
import com.amazon.wellness.io.format.settings.HourClockSetting
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.data.Setting

import kotlinx.coroutines.GlobalScope

/**
 * Default implementation for AccessorySettingsClockDisplayManager.
 *
 * Only the changes in clockDisplay is updated, rest of the settings are untouched.
 */
class DefaultAccessorySettingsClockDisplayManager(
    private val accessorySettingsHandler: AccessorySettingsHandler,
    private val connectivityFeatureGatingService: ConnectivityFeatureGatingService,
    logger: Logger
) :
    AccessorySettingsClockDisplayManager {
    private val logger: PlainLogger = ScopedLogger(logger, "AxleDeviceSettings", "ClockDisplayManager")
    /**
     * Built on GlobalScope, so queued updates are not tied to any caller's lifecycle; one actor is
     * shared by every call on this instance.
     */
    private val singleThreadedActor = SingleThreadedActor(GlobalScope)

    /**
     * Updates the clock display setting for the accessary, one update at a time
     */
    override suspend fun updateHourClockSetting(
        accessory: Accessory,
        is24HourClock: Boolean
    ) {
        // The gate is read inside the block, when the queued update runs, not when
        // updateHourClockSetting is called.
        singleThreadedActor.doLinearly {
            // The gate overrides the argument: is24HourClock = true with the gate off still writes
            // TWELVE_HOUR_CLOCK.
            if (connectivityFeatureGatingService.isFeatureEnabled(
                    ConnectivityFeature.TWENTY_FOUR_HOUR_CLOCK_SUPPORT
                )
            ) {
                // Feature enabled
                logger.info("Attempting clock display update for Accessory")
                updateHourClockSettingInSettingsHandler(
                    accessory,
                    when (is24HourClock) {
                        true -> HourClockSetting.TWENTY_FOUR_HOUR_CLOCK
                        false -> HourClockSetting.TWELVE_HOUR_CLOCK
                    }
                )
            } else {
                // default to 12 hour clock on unsupported devices
                logger.info("24 Hour clock unsupported, attempting clock display update to default 12 hour clock for Accessory")
                updateHourClockSettingInSettingsHandler(
                    accessory,
                    HourClockSetting.TWELVE_HOUR_CLOCK
                )
            }
        }
    }

    /**
     * Method to update the hour clock setting on the device. Handles retrieving the current setting
     * and updating the value received to the retrieved current setting
     */
    private suspend fun updateHourClockSettingInSettingsHandler(
        accessory: Accessory,
        hourClock: HourClockSetting
    ) {
        logger.debug("updateAccessorySetting for ${accessoryRedactedName()} for settingFeature: ClockDisplayV1")
        try {
            // The current setting is read first so the write keeps every other ClockDisplayV1
            // field and reuses the retrieved metadata.
            val setting = accessorySettingsHandler.retrieveAccessorySetting<ClockDisplayV1>(
                accessory,
                SettingFeatureV1.CLOCK_DISPLAY_V1
            )
            // Only update the device clock if it changed
            if (setting.settingData.gatewayHourClock != hourClock) {
                // toBuilder copies the retrieved data, so only gatewayHourClock changes in the
                // value that is written.
                val updatedClockDisplaySetting =
                    setting.settingData.toBuilder().setGatewayHourClock(hourClock).build()

                logger.info("Updating the ClockDisplayV1 setting data to: $updatedClockDisplaySetting")
                // Writes with the retrieved metadata.
                accessorySettingsHandler.updateAccessorySetting(
                    accessory,
                    setting.settingMetadata,
                    updatedClockDisplaySetting,
                    updateOptions = UpdateOptions()
                )
            } else {
                // No write is sent when the values match, e.g. the device already has
                // TWELVE_HOUR_CLOCK and TWELVE_HOUR_CLOCK is requested.
                logger.info("The clock display setting is unchanged: $setting")
            }
        } catch (error: AccessorySettingsException) {
            // Only AccessorySettingsException is caught. It is logged and swallowed, so the caller
            // returns normally, while any other exception propagates.
            logger.error(
                "Unable to update accessory setting for accessory: ${accessoryRedactedName()} and settingFeature: ClockDisplayV1",
                error
            )
        }
    }
}
