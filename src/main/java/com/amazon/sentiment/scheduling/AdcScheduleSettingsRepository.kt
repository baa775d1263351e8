/*
 * Reads and writes the ADC schedule settings through LocalUserSettings. Time windows are stored as
 * a JSON array string, while the all-day flag and the frequency are stored as plain values.
 * removeAllScheduleSettings clears all three keys together.
 */
package com.amazon.sentiment.scheduling

import android.content.Context
import com.amazon.sentiment.settings.LocalUserSettings
import com.amazon.sentiment.settings.UserSetting
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Repository for accessing ADC schedule settings.
 *
 * @property localUserSettings Abstraction for persistent storage.
 */
@Suppress("TooManyFunctions")
class AdcScheduleSettingsRepository(
    context: Context,
    private val localUserSettings: LocalUserSettings = LocalUserSettings(context),
    private val objectMapper: ObjectMapper = ObjectMapper()
) {
    /**
     * Returns null when no windows are stored. Otherwise Jackson reads the JSON into an array,
     * because a generic List type is erased at runtime, and the array is then copied into a list.
     */
    fun getLocalTimeWindows(): List<AdcTimeWindowLocal>? {
        return localUserSettings.getNullableStringValue(UserSetting.ADC_LOCAL_TIME_WINDOWS)
            ?.let {
                objectMapper.readValue(
                    it,
                    Array<AdcTimeWindowLocal>::class.java
                )
            }
            ?.toList()
    }

    /**
     * Writes the windows in the same array form that getLocalTimeWindows reads back.
     */
    fun setLocalTimeWindows(localTimeWindows: List<AdcTimeWindowLocal>): Boolean {
        return localUserSettings.setStringValue(
            UserSetting.ADC_LOCAL_TIME_WINDOWS,
            objectMapper.writeValueAsString(localTimeWindows.toTypedArray())
        )
    }

    fun getAllDayScheduleEnabledFlag(): Boolean? {
        return localUserSettings.getNullableBooleanValue(UserSetting.ADC_ALL_DAY_SCHEDULE_ENABLED)
    }

    fun setAllDayScheduleEnabledFlag(enabled: Boolean): Boolean {
        return localUserSettings.setBooleanValue(UserSetting.ADC_ALL_DAY_SCHEDULE_ENABLED, enabled)
    }

    /**
     * When no frequency is stored, the string of the DEFAULT value is used in its place.
     */
    fun getScheduleFrequency(): AdcScheduleFrequency {
        val frequency = localUserSettings.getStringValue(
            UserSetting.ADC_SCHEDULE_FREQUENCY,
            AdcScheduleFrequency.DEFAULT.value
        )
        return AdcScheduleFrequency.fromString(frequency)
    }

    /**
     * listOf evaluates every delete before the check, so all three keys are tried even if one
     * fails. The result is true only when each delete succeeds.
     */
    fun removeAllScheduleSettings(): Boolean {
        return listOf(
            localUserSettings.deleteValue(UserSetting.ADC_SCHEDULE_FREQUENCY),
            localUserSettings.deleteValue(UserSetting.ADC_LOCAL_TIME_WINDOWS),
            localUserSettings.deleteValue(UserSetting.ADC_ALL_DAY_SCHEDULE_ENABLED)
        ).all { it }
    }
}
