/*
 * Keeps an accessory's TimeZoneV1 setting in step with the zone given by timeZoneProvider. Each
 * public update request runs inside doLinearly on a SingleThreadedActor backed by GlobalScope. The
 * private overload reads the stored setting, builds a fresh one from the zone and the current
 * instant through an SDK-dependent builder method, and writes it only when the two differ. The
 * builder's metric is recorded after a successful write, and settings failures are logged rather
 * than rethrown.
 */
package com.amazon.wellness.connectivity.settings.timezone

import android.os.Build
import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.metrics.ConnectivityMetricsRecorder
import com.amazon.wellness.connectivity.settings.AccessorySettingsException
import com.amazon.wellness.connectivity.settings.AccessorySettingsHandler
import com.amazon.wellness.connectivity.settings.UpdateOptions
import com.amazon.wellness.connectivity.utility.SingleThreadedActor
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.TimeZoneV1
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.GlobalScope

class DefaultAccessorySettingsTimeZoneManager(
    private val accessorySettingsHandler: AccessorySettingsHandler,
    private val timeZoneProvider: () -> TimeZone = { TimeZone.getDefault() },
    private val metricsRecorder: ConnectivityMetricsRecorder,
    private val timeZoneSettingBuilder: TimeZoneSettingBuilder = TimeZoneSettingBuilder(metricsRecorder),
    logger: Logger
) : AccessorySettingsTimeZoneManager {

    private val logger: PlainLogger = ScopedLogger(logger, "AxleDeviceSettings", "TimeZoneManager")

    private val singleThreadedActor = SingleThreadedActor(
        GlobalScope,
    )

    override suspend fun updateTimeZoneSetting(accessory: Accessory) = singleThreadedActor.doLinearly {
        logger.info("Attempting time zone update for Accessory")
        // The provider is called inside the doLinearly block, so the zone is read when the block
        // runs rather than when the request arrives.
        updateTimeZoneSetting(accessory, timeZoneProvider())
    }

    private suspend fun updateTimeZoneSetting(accessory: Accessory, timeZone: TimeZone) {
        logger.debug("updateAccessorySetting for Accessory for settingFeature: TimeZoneV1")
        try {
            val currentSetting = accessorySettingsHandler.retrieveAccessorySetting<TimeZoneV1>(
                accessory = accessory,
                settingFeature = SettingFeatureV1.TIME_ZONE_V1
            )
            val timeZoneSettingDataAnnotated = buildTimeZoneSetting(timeZone)
            // Data-class equality on the setting data; when they are equal, nothing is written and
            // no metric is recorded.
            if (currentSetting.settingData == timeZoneSettingDataAnnotated.value) {
                logger.info(
                    "The timezone specifier string is unchanged: " +
                            timeZoneSettingDataAnnotated.value.timeZoneRuleV1.specifierString
                )
                return
            } else {
                logger.info(
                    "Updating the TimeZoneV1 setting specifier to: " +
                            timeZoneSettingDataAnnotated.value.timeZoneRuleV1.specifierString
                )
            }

            accessorySettingsHandler.updateAccessorySetting(
                accessory = accessory,
                existingMetadata = currentSetting.settingMetadata,
                newSettingData = timeZoneSettingDataAnnotated.value,
                updateOptions = UpdateOptions()
            )
            // Reached only if the update call returns without throwing.
            timeZoneSettingDataAnnotated.metric.record(metricsRecorder)
        } catch (exception: AccessorySettingsException) {
            logger.error(
                "Unable to update accessory setting for Accessory and settingFeature: TimeZoneV1",
                exception
            )
        }
    }

    // API 26 (Oreo) and above take one builder path and older releases the other; both receive the
    // current instant.
    private fun buildTimeZoneSetting(timeZone: TimeZone): TZDataAnnotated<TimeZoneV1> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        timeZoneSettingBuilder.buildTimeZoneSettingOreoAndAbove(timeZone, Date())
    } else {
        timeZoneSettingBuilder.buildTimeZoneSettingBelowOreo(timeZone, Date())
    }
}
