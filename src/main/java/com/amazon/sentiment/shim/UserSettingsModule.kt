/*
 * Exposes user settings to React Native JavaScript as a native module. Each bridge method hands
 * its work to one of two controllers and turns the controller's result into a resolve or reject on
 * the Promise it is given. Both controllers are built once from the React context and shared by
 * every call on this module instance. The time-window and all-day-flag setters call suspending
 * controller methods and block the calling thread with runBlocking until they finish. The getters
 * resolve directly with what the controllers return.
 */
package com.amazon.sentiment.shim

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.scheduling.AdcScheduleSettingsController
import com.amazon.sentiment.scheduling.AdcTimeWindowLocal
import com.amazon.sentiment.settings.UserSettingsController
import com.amazon.sentiment.settings.UserSettingsController.SettingResult
import com.amazon.sentiment.settings.UserSettingsController.SettingScheduleResult
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableArray

class UserSettingsModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Held for the module's lifetime, so every bridge call reads and writes through the same two
     * controller instances.
     */
    private val userSettingsController = UserSettingsController(reactContext)
    private val adcScheduleSettingsController = AdcScheduleSettingsController(reactContext)

    private val LOG_TAG = "UserSettingsModule"

    /**
     * These strings are passed as the first argument of promise.reject, which is the error code
     * JavaScript sees on the rejection.
     */
    private val E_FAILED_TO_RUN_ADC_SCHEDULE_IMMEDIATE_NOTIFICATION_JOB =
        "E_FAILED_TO_RUN_ADC_SCHEDULE_IMMEDIATE_NOTIFICATION_JOB"
    private val E_FAILED_TO_WRITE_DATA_TO_DISK = "E_FAILED_TO_WRITE_DATA_TO_DISK"
    private val E_FAILED_PARAMETER_UNCHANGED = "E_FAILED_PARAMETER_UNCHANGED"
    private val E_PASSED_IN_UNEXPECTED_SAME_FREQUENCY = "E_PASSED_IN_UNEXPECTED_SAME_FREQUENCY"

    @ReactMethod
    fun setAdcScheduleFrequency(frequency: String, promise: Promise) {
        // Each branch below compares the result by equality against a freshly built result value,
        // so a match depends on those result types comparing equal by their contents.
        val result = userSettingsController.setAdcScheduleFrequency(frequency)
        Logger.d(LOG_TAG, "Set ADC schedule frequency result: $result")
        if (result == SettingScheduleResult.Failure(SettingScheduleResult.FailureReason.PARAMETER_INVALID)) {
            // An invalid frequency is rejected with the exception itself rather than a named
            // rejection code.
            promise.reject(IllegalArgumentException("Could not convert an invalid auto duty-cycle frequency string: $frequency"))
        } else if (result == SettingScheduleResult.Failure(SettingScheduleResult.FailureReason.DISK_WRITE_FAILURE)) {
            promise.reject(E_FAILED_TO_WRITE_DATA_TO_DISK, "Failed to persist adc frequency in local storage.")
        } else if (result == SettingScheduleResult.Failure(SettingScheduleResult.FailureReason.JOB_SCHEDULE_FAILURE)) {
            promise.reject(
                E_FAILED_TO_RUN_ADC_SCHEDULE_IMMEDIATE_NOTIFICATION_JOB,
                "Failed to schedule immediate notification job"
            )
        } else if (result == SettingScheduleResult.Cancelled(SettingScheduleResult.CancelReason.SAME_FREQUENCY_UNEXPECTED)) {
            // Passing the frequency that is already stored ends in a rejection, not a success.
            promise.reject(E_PASSED_IN_UNEXPECTED_SAME_FREQUENCY, "Passed in the same frequency as existing persisted one")
        } else if (result == SettingScheduleResult.SuccessfullySetInLocalAndScheduledNotificationJob(frequency)) {
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun getAdcScheduleFrequency(promise: Promise) {
        promise.resolve(userSettingsController.getAdcScheduleFrequency())
    }

    @ReactMethod
    fun setAdcTimeWindows(timeWindowsArray: ReadableArray, promise: Promise) {
        val timeWindows = mutableListOf<AdcTimeWindowLocal>()
        // Each element must be a map with both integer keys, and a null element throws here. For
        // example, a map with start 3600 and end 7200 becomes AdcTimeWindowLocal(3600, 7200), with
        // start before end in that argument order.
        for (i in 0 until timeWindowsArray.size()) {
            val unchecked_timeWindow = timeWindowsArray.getMap(i)!!
            timeWindows.add(
                AdcTimeWindowLocal(
                    unchecked_timeWindow.getInt("startTimeFromMidnightSecsLocal"),
                    unchecked_timeWindow.getInt("endTimeFromMidnightSecsLocal")
                )
            )
        }
        Logger.d(LOG_TAG, "Setting ADC time windows...")
        // Blocks the bridge thread until the suspending controller call returns, so the promise is
        // settled only after the update has finished.
        val result = runBlocking {
            adcScheduleSettingsController.setAdcTimeWindows(timeWindows)
        }
        Logger.d(LOG_TAG, "Result of setting ADC time windows: $result")
        if (result is AdcScheduleSettingsController.SettingsUpdateResult.Failure) {
            // The fixed sentence goes in as the rejection code, and the controller's reason name
            // goes in as the message.
            promise.reject("Failed to set time windows", result.reason.reasonName)
        } else if (result is AdcScheduleSettingsController.SettingsUpdateResult.Success) {
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun getAdcTimeWindows(promise: Promise) {
        Logger.d(LOG_TAG, "Retrieving ADC time windows...")
        // The stored windows are converted into a bridge array before they cross to JavaScript.
        promise.resolve(adcScheduleSettingsController.getAdcTimeWindows().toWritableArray())
    }

    @ReactMethod
    fun setAllDayScheduleFlag(enabled: Boolean, promise: Promise) {
        Logger.d(LOG_TAG, "Setting all-day schedule flag...")
        // Blocks the calling thread in the same way as the time-window setter.
        val result = runBlocking {
            adcScheduleSettingsController.setAllDayScheduleEnabledFlag(enabled)
        }
        Logger.d(LOG_TAG, "Result of setting all-day schedule flag: $result")
        if (result is AdcScheduleSettingsController.SettingsUpdateResult.Failure) {
            promise.reject("Failed to set all-day schedule flag", result.reason.reasonName)
        } else if (result is AdcScheduleSettingsController.SettingsUpdateResult.Success) {
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun getAllDayScheduleFlag(promise: Promise) {
        Logger.d(LOG_TAG, "Retrieving all-day schedule flag...")
        promise.resolve(adcScheduleSettingsController.getAllDayScheduleEnabledFlag())
    }

    @ReactMethod
    fun setCalendarSyncIsEnabled(calendarSyncIsEnabled: Boolean, promise: Promise) {
        val result = userSettingsController.setCalendarSyncIsEnabled(calendarSyncIsEnabled)
        Logger.d(LOG_TAG, "SetCalendarSyncIsEnabled result: $result")
        // An unchanged calendar-sync value is rejected here, while an unchanged exclude list below
        // resolves normally.
        if (result == SettingResult.Failure(SettingResult.FailureReason.PARAMETER_UNCHANGED)) {
            promise.reject(E_FAILED_PARAMETER_UNCHANGED, "Failed to persist calendarSyncIsEnabled in local storage.")
        } else if (result == SettingResult.Failure(SettingResult.FailureReason.DISK_WRITE_FAILURE)) {
            promise.reject(E_FAILED_TO_WRITE_DATA_TO_DISK, "Failed to persist calendarSyncIsEnabled in local storage.")
        } else if (result == SettingResult.Success) {
            promise.resolve(null);
        }
    }

    @ReactMethod
    fun getCalendarSyncIsEnabled(promise: Promise) {
        promise.resolve(userSettingsController.getCalendarSyncIsEnabled())
    }

    @ReactMethod
    fun setCalendarIdsExcludeList(unselectedCalendarsIds: ReadableArray, promise: Promise) {
        // The conversion keeps the element types as they arrive, so non-string entries reach the
        // controller, which reports them as PARAMETER_INVALID.
        val calendarIds = unselectedCalendarsIds.toArrayList()
        val result = userSettingsController.setCalendarIdsExcludeList(calendarIds)
        Logger.d(LOG_TAG, "setCalendarIdsExcludeList result: $result")
        if (result == SettingResult.Failure(SettingResult.FailureReason.PARAMETER_INVALID)) {
            // Non-string IDs are rejected with the exception itself, like an invalid frequency.
            promise.reject(IllegalArgumentException("Calendar ids sent from RN should not contain non-string value"))
        } else if (result == SettingResult.Failure(SettingResult.FailureReason.PARAMETER_UNCHANGED)) {
            // Sending the same exclude list again counts as success, so the caller does not need
            // to check for changes first.
            promise.resolve(null)
        } else if (result == SettingResult.Failure(SettingResult.FailureReason.DISK_WRITE_FAILURE)) {
            promise.reject(
                E_FAILED_TO_WRITE_DATA_TO_DISK,
                "Failed to persist calendarIdsSelectedByUser in local storage."
            )
        } else if (result == SettingResult.Success) {
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun getCalendarIdsExcludeList(promise: Promise) {
        val array: WritableArray = Arguments.createArray()
        // Each stored ID is pushed as a string, so an empty stored list resolves to an empty
        // JavaScript array.
        for (id in userSettingsController.getCalendarIdsExcludeList()) {
            array.pushString(id)
        }
        promise.resolve(array)
    }

    @ReactMethod
    fun clearAllUserSettings(promise: Promise) {
        // every removal runs before the combined outcome is reported
        val result = listOf(
            adcScheduleSettingsController.removeAllScheduleSettings(),
            userSettingsController.deleteAdcScheduleFrequency(),
            userSettingsController.deleteCalendarIdsExcludeList(),
            userSettingsController.deleteCalendarSyncIsEnabled()
        )
        // Resolves true only if every removal returned true. For example, if only the sync-flag
        // delete returns false, the promise resolves false. The promise is resolved in both cases
        // and is never rejected.
        promise.resolve(result.all { it })
    }

    /**
     * JavaScript looks up this module in the native module registry under this name.
     */
    override fun getName() = "UserSettingsModule"
}
