/*
 * Supplies the battery notification setting that the handler reads on each device-information
 * event.
 */
package com.amazon.wellness.deviceinfo

interface BatteryNotificationSettingsProvider {
    suspend fun getBatteryNotificationSetting(): BatteryNotificationSetting
}
