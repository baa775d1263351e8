/*
 * Sits between callers and LocalUserSettings for three settings: the ADC schedule frequency,
 * whether calendar sync is enabled, and the set of excluded calendar ids. Each setter rejects a
 * value equal to the current one, validates input, writes through LocalUserSettings and maps each
 * outcome to a sealed result type, reporting to a metrics object along the way. The frequency
 * setter also calls AdcScheduleImmediateNotificationService, but only after the write succeeds.
 * Getters return defaults when nothing is stored, and the delete methods pass straight to
 * LocalUserSettings.deleteValue.
 */
package com.amazon.sentiment.settings

import android.content.Context
import com.amazon.sentiment.ScheduledJobException
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.metrics.AdcScheduleFrequencyToggleMetrics
import com.amazon.sentiment.metrics.UserSettingsMetrics
import com.amazon.sentiment.scheduling.AdcScheduleFrequency
import com.amazon.sentiment.scheduling.AdcScheduleImmediateNotificationService
import java.util.Locale

/**
 * This class handles getting, setting and deleting user settings.
 */
class UserSettingsController(private val context: Context) {

    /**
     * Each controller builds its own LocalUserSettings, and these share the same preferences file
     * through the context.
     */
    private val localUserSettings: LocalUserSettings =
        LocalUserSettings(context)
    /**
     * Both metrics objects are fetched with getInstance(context) at construction and are used only
     * by the setters.
     */
    private val adcScheduleFrequencyToggleMetrics =
        AdcScheduleFrequencyToggleMetrics.getInstance(context)
    private val userSettingsMetrics =
        UserSettingsMetrics.getInstance(context)

    /**
     * With nothing stored this returns AdcScheduleFrequency.DEFAULT.value, so an absent setting
     * and one stored with the default value read the same.
     */
    fun getAdcScheduleFrequency(): String {
        return localUserSettings.getStringValue(UserSetting.ADC_SCHEDULE_FREQUENCY, AdcScheduleFrequency.DEFAULT.value)
    }

    /**
     * Outcome of setAdcScheduleFrequency. Success carries the requested frequency string, Failure
     * tells which step failed, and Cancelled marks a request equal to the current frequency.
     */
    sealed class SettingScheduleResult {
        data class SuccessfullySetInLocalAndScheduledNotificationJob(val frequency: String): SettingScheduleResult()
        data class Failure(val reason: FailureReason): SettingScheduleResult()
        data class Cancelled(val reason: CancelReason): SettingScheduleResult()

        enum class FailureReason {
            PARAMETER_INVALID,
            DISK_WRITE_FAILURE,
            JOB_SCHEDULE_FAILURE
        }
        enum class CancelReason {
            SAME_FREQUENCY_UNEXPECTED
        }
    }

    /**
     * Attempts to set the ADC schedule frequency in local user preferences and
     * schedules a job to notify the accessory of the schedule immediately.
     *
     * @param frequency desired frequency of the ADC schedule.
     *
     * @return [SettingScheduleResult] result of the operation
     */
    fun setAdcScheduleFrequency(frequency: String): SettingScheduleResult {
        // Compares raw strings before any parsing. Because the getter falls back to the default,
        // passing DEFAULT.value with nothing stored is also cancelled. This path records no
        // metrics, because the toggle start is recorded only after it.
        if (getAdcScheduleFrequency() == frequency) {
            Logger.e(TAG, "Should not pass in the same frequency: $frequency")
            return SettingScheduleResult.Cancelled(SettingScheduleResult.CancelReason.SAME_FREQUENCY_UNEXPECTED)
        }

        adcScheduleFrequencyToggleMetrics.onUserToggleFrequencyStart(frequency)

        val frequencyEnum: AdcScheduleFrequency
        try {
            // fromString signals an unknown string with IllegalArgumentException, which is caught
            // here as PARAMETER_INVALID. The failure metric receives the lower-cased reason name,
            // e.g. "parameter_invalid".
            frequencyEnum = AdcScheduleFrequency.fromString(frequency)
        } catch (e: IllegalArgumentException) {
            Logger.e(TAG, "Passed in an invalid frequency string: $frequency")
            adcScheduleFrequencyToggleMetrics.onSetFrequencyFailed(SettingScheduleResult.FailureReason.PARAMETER_INVALID.name.lowercase(Locale.getDefault()))
            return SettingScheduleResult.Failure(SettingScheduleResult.FailureReason.PARAMETER_INVALID)
        }

        // Stores the parsed enum's value rather than the raw input; a false return means commit()
        // failed.
        if (!localUserSettings.setStringValue(UserSetting.ADC_SCHEDULE_FREQUENCY, frequencyEnum.value)) {
            Logger.e(TAG, "Failed to write ADC schedule frequency data to disk")
            adcScheduleFrequencyToggleMetrics.onSetFrequencyFailed(SettingScheduleResult.FailureReason.DISK_WRITE_FAILURE.name.lowercase(Locale.getDefault()))
            return SettingScheduleResult.Failure(SettingScheduleResult.FailureReason.DISK_WRITE_FAILURE)
        }

        try {
            // Runs only after the write succeeded. If it throws ScheduledJobException, the new
            // frequency stays stored while the result reports JOB_SCHEDULE_FAILURE.
            AdcScheduleImmediateNotificationService.processImmediateNotification(context)
        } catch (e: ScheduledJobException) {
            Logger.e(TAG, "Failed to schedule job to notify accessory the auto-duty schedule immediately.")
            adcScheduleFrequencyToggleMetrics.onSetFrequencyFailed(SettingScheduleResult.FailureReason.JOB_SCHEDULE_FAILURE.name.lowercase(Locale.getDefault()))
            return SettingScheduleResult.Failure(SettingScheduleResult.FailureReason.JOB_SCHEDULE_FAILURE)
        }

        // Returns the frequency string as it was passed in, not frequencyEnum.value.
        return SettingScheduleResult.SuccessfullySetInLocalAndScheduledNotificationJob(frequency)
    }

    /**
     * Attempts to delete the ADC schedule frequency from local user settings.
     *
     * @return true if the setting was deleted, false otherwise
     */
    fun deleteAdcScheduleFrequency(): Boolean {
        return localUserSettings.deleteValue(UserSetting.ADC_SCHEDULE_FREQUENCY)
    }

    /**
     * The setting is stored as a string rather than a boolean. toBoolean is true only for "true",
     * ignoring case, so any other stored text reads as false, and an absent key reads as false
     * through the "false" default.
     */
    fun getCalendarSyncIsEnabled(): Boolean {
        // By default, we disable calendar sync
        return localUserSettings.getStringValue(UserSetting.CALENDAR_SYNC_IS_ENABLED, "false").toBoolean()
    }

    /**
     * Outcome of the calendar setters. Unlike SettingScheduleResult, an unchanged value is
     * reported as Failure with PARAMETER_UNCHANGED rather than as a cancellation.
     */
    sealed class SettingResult {
        object Success : SettingResult()
        data class Failure(val reason: FailureReason) : SettingResult()

        enum class FailureReason {
            PARAMETER_UNCHANGED,
            PARAMETER_INVALID,
            DISK_WRITE_FAILURE
        }
    }

    /**
     * Attempts to set the calendar sync is enabled in local user preferences
     *
     * @param enabled
     *
     * @return [SettingResult] result of the operation
     */
    fun setCalendarSyncIsEnabled(enabled: Boolean): SettingResult {
        // With nothing stored, setCalendarSyncIsEnabled(false) lands here because the getter
        // defaults to false. The unchanged case is also sent to metrics as a failure.
        if (getCalendarSyncIsEnabled() == enabled) {
            Logger.e(TAG, "Should not pass in the same calendar enabled setting: $enabled")
            userSettingsMetrics.onUserSettingSetFailure(UserSetting.CALENDAR_SYNC_IS_ENABLED, enabled.toString(), SettingResult.FailureReason.PARAMETER_UNCHANGED)
            return SettingResult.Failure(SettingResult.FailureReason.PARAMETER_UNCHANGED)
        }

        // Writes "true" or "false" via enabled.toString(), the form that getCalendarSyncIsEnabled
        // parses.
        if (!localUserSettings.setStringValue(UserSetting.CALENDAR_SYNC_IS_ENABLED, enabled.toString())) {
            Logger.e(TAG, "Failed to write calendar sync enabled data to disk")
            userSettingsMetrics.onUserSettingSetFailure(UserSetting.CALENDAR_SYNC_IS_ENABLED, enabled.toString(), SettingResult.FailureReason.DISK_WRITE_FAILURE)
            return SettingResult.Failure(SettingResult.FailureReason.DISK_WRITE_FAILURE)
        }

        userSettingsMetrics.onUserSettingSetSuccess(UserSetting.CALENDAR_SYNC_IS_ENABLED, enabled.toString())
        return SettingResult.Success
    }

    /**
     * Attempts to delete the calendar sync is enabled in local user preferences
     *
     * @return [Boolean] result of the operation
     */
    fun deleteCalendarSyncIsEnabled(): Boolean {
        return localUserSettings.deleteValue(UserSetting.CALENDAR_SYNC_IS_ENABLED)
    }

    /**
     * Returns an empty set when nothing is stored.
     */
    fun getCalendarIdsExcludeList(): Set<String> {
        return localUserSettings.getStringSet(UserSetting.USER_UNSELECTED_CALENDARS)
    }

    /**
     * calendarIds is typed ArrayList<Any>, so each element is checked for String at runtime.
     */
    fun setCalendarIdsExcludeList(calendarIds: ArrayList<Any>): SettingResult {
        val currentSet = getCalendarIdsExcludeList()

        // mapNotNull is inline, so the return in the else branch exits setCalendarIdsExcludeList
        // at the first non-string element, with PARAMETER_INVALID and no metric. Since the lambda
        // never yields null, every string is kept. toSet then drops duplicates, e.g. ["b","a","a"]
        // becomes {"b","a"}.
        val deSerializedSet = calendarIds.mapNotNull {
            if (it is String) {
                it
            } else {
                Logger.e(TAG, "Passed in a non-string calendar id: $calendarIds")
                return SettingResult.Failure(SettingResult.FailureReason.PARAMETER_INVALID)
            }
        }.toSet()

        // This is a set comparison, so a reordered list of the same ids counts as unchanged, and
        // so does an empty list when nothing is stored.
        if (currentSet == deSerializedSet) {
            Logger.e(TAG, "Should not pass in the same calendar IDs setting: ${deSerializedSet}")
            // The metric value is an empty string rather than the ids themselves.
            userSettingsMetrics.onUserSettingSetFailure(UserSetting.USER_UNSELECTED_CALENDARS, "", SettingResult.FailureReason.PARAMETER_UNCHANGED)
            return SettingResult.Failure(SettingResult.FailureReason.PARAMETER_UNCHANGED)
        }

        if (!localUserSettings.setStringSet(UserSetting.USER_UNSELECTED_CALENDARS, deSerializedSet)) {
            Logger.e(TAG, "Failed to write calendarIdsExcludeList data to disk")
            userSettingsMetrics.onUserSettingSetFailure(UserSetting.USER_UNSELECTED_CALENDARS, "", SettingResult.FailureReason.DISK_WRITE_FAILURE)
            return SettingResult.Failure(SettingResult.FailureReason.DISK_WRITE_FAILURE)
        }

        userSettingsMetrics.onUserSettingSetSuccess(UserSetting.USER_UNSELECTED_CALENDARS, "")
        return SettingResult.Success
    }

    fun deleteCalendarIdsExcludeList(): Boolean {
        return localUserSettings.deleteValue(UserSetting.USER_UNSELECTED_CALENDARS)
    }

    companion object {
        private const val TAG: String = "VBMUserSettingsCtrl"
    }
}
