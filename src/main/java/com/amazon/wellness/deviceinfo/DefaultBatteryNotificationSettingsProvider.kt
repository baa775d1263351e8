/*
 * Turns the stored notification permissions into one battery notification setting. It waits for
 * the deferred settings store, then checks the low-battery and battery-charged notification types.
 * If either answer is null the result is Unknown, and if both are false the result is Disabled.
 * Otherwise the result is Enabled, carrying the charged flag and a list of low-battery thresholds.
 */
package com.amazon.wellness.deviceinfo

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.manifest.PlatformLifecycleHandler
import com.amazon.wellness.platform.notifications.NotificationType
import com.amazon.wellness.platform.notifications.NotificationsSettings
import com.amazon.wellness.platform.notifications.NotificationsShared
import com.amazon.wellness.platform.weblab.IAxleWeblab
import kotlinx.coroutines.Deferred

class DefaultBatteryNotificationSettingsProvider(
    private val settingsStore: Deferred<NotificationsSettings> = NotificationsShared.notificationsSettings,
    private val weblab: Deferred<IAxleWeblab> = PlatformLifecycleHandler.deferredWeblabClient,
) : BatteryNotificationSettingsProvider {
    override suspend fun getBatteryNotificationSetting(): BatteryNotificationSetting {
        // let is inline, so each return inside it exits getBatteryNotificationSetting directly;
        // only the final Enabled expression becomes the value of let.
        return settingsStore.await().let {
            val lowPercentage = it.isAllowed(NotificationType.LOW_BATTERY)
            if (lowPercentage == null) {
                AxleLog.info(TAG, "Low battery notification setting is unknown.")
                return BatteryNotificationSetting.Unknown
            }

            val fullPercentage = it.isAllowed(NotificationType.BATTERY_CHARGED)
            if (fullPercentage == null) {
                AxleLog.info(TAG, "Full battery notification setting is unknown.")
                return BatteryNotificationSetting.Unknown
            }

            if (!lowPercentage && !fullPercentage) {
                return BatteryNotificationSetting.Disabled;
            }

            // Thresholds are fractions of full charge. With low-battery allowed and charged denied
            // the result is Enabled(false, [0.05, 0.1, 0.2]); with only charged allowed the list
            // is empty.
            val batteryLevels = if(lowPercentage){
                listOf(0.05, 0.1, 0.2)
            } else{
                emptyList()
            }

            BatteryNotificationSetting.Enabled(fullPercentage, batteryLevels)
        }
    }

    companion object {
        private const val TAG = "BatteryNotificatnHndler"
    }
}
