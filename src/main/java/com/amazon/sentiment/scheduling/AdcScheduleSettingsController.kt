package com.amazon.sentiment.scheduling

import android.content.Context
import com.amazon.sentiment.connectivity.VbmConnectivityManager
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics

/**
 * This controller provides an API for external clients to interact with the ADC schedule settings.
 *
 * It is responsible for validating inputs, managing ADC schedule times windows and an all-day
 * enabled/disabled flag on both the app and the VBM accessory.
 *
 * @param context App context.
 * @param scheduleProducer Schedule producer for generating schedules from local time windows.
 * @param adcTimeWindowValidator Validator for ADC time-windows.
 * @param adcScheduleRepository Repository for reading and letting updates to app's persisted
 *   schedule settings.
 */
class AdcScheduleSettingsController(
    context: Context,
    private val scheduleProducer: ScheduleProducer = ScheduleProducer(context),
    private val adcTimeWindowValidator: AdcTimeWindowValidator = AdcTimeWindowValidator(),
    private val adcScheduleRepository: AdcScheduleSettingsRepository =
        AdcScheduleSettingsRepository(context),
) {
    /** Result returned when trying to update ADC time windows and all-day enabled flag. */
    sealed class SettingsUpdateResult {
        object Success : SettingsUpdateResult()

        data class Failure(val reason: FailureReason) : SettingsUpdateResult()

        /**
         * reasonName is the string sent with error metrics and written to logs.
         */
        enum class FailureReason(val reasonName: String) {
            INVALID_INPUT("invalid_input"),
            APP_UPDATE_FAILURE("app_update_failure"),
            ACCESSORY_UPDATE_FAILURE("accessory_update_failure"),
            ACCESSORY_NOT_CONNECTED("accessory_not_connected")
        }
    }

    /**
     * Updates the ADC time windows on both the app and the accessory.
     *
     * How this works:
     * 1. Input ADC time windows are validated.
     * 2. A schedule corresponding to the input ADC time-windows AND the saved (i.e. APP) schedule
     *    frequency is generated.
     * 3. This schedule is sent to the accessory and upon success, ADC time windows and an all-day
     *    enabled = false entry are saved in app settings. This allows us to retrieve these settings
     *    even when the accessory is disconnected.
     *
     * @param localTimeWindows List of time windows in local time zone during which ADC is allowed.
     * @return SettingsUpdateResult by which clients can assess the outcome of this update.
     */
    suspend fun setAdcTimeWindows(
        localTimeWindows: List<AdcTimeWindowLocal>
    ): SettingsUpdateResult {
        Metrics.startTimer(MetricMethod.ADC, MetricTimerName.ADC_TIME_WINDOWS_UPDATE)
        // Stays null only on the success path; the finally block uses it to choose between failure
        // and success metrics, so every early return that fails must assign it first.
        var failureReason: SettingsUpdateResult.FailureReason? = null
        try {
            Logger.d(TAG, "Updating ADC time windows on both the app and the accessory...")

            // Frequency comes from app settings, not the accessory, so the generated schedule
            // keeps whatever frequency was last saved locally.
            val scheduleFrequency = adcScheduleRepository.getScheduleFrequency()
            // Proceed with input validation
            when (adcTimeWindowValidator.validateLocalTimeWindows(
                    localTimeWindows)) {
                AdcTimeWindowValidator.ValidationResult.Success -> {
                    // Continue to settings update
                }
                is AdcTimeWindowValidator.ValidationResult.Failure -> {
                    // Validation failures are not passed on in detail; the validator's own failure
                    // is collapsed into INVALID_INPUT.
                    failureReason = SettingsUpdateResult.FailureReason.INVALID_INPUT
                    return SettingsUpdateResult.Failure(failureReason)
                }
            }

            // No all-day argument is passed here, so the schedule sent is built from the windows
            // alone, matching the false flag saved below.
            val scheduleProto =
                    scheduleProducer.generateAdcSchedules(scheduleFrequency, localTimeWindows)

            // The accessory is updated before anything is persisted, so app settings only ever
            // hold values the accessory accepted; a failed send leaves the saved windows and flag
            // untouched.
            val result = VbmConnectivityManager.sendAdcSchedules(scheduleProto)
            return if (result == VbmConnectivityManager.SchedulesSyncResult.Success) {
                val timeWindowsPersisted =
                        adcScheduleRepository.setLocalTimeWindows(localTimeWindows)
                // Short-circuits: if the windows failed to save, the all-day flag is not written,
                // so a partial write never flips the flag to false on its own.
                val allDayFlagPersisted =
                        timeWindowsPersisted &&
                                adcScheduleRepository.setAllDayScheduleEnabledFlag(false)

                // A failure here means the accessory already runs the new schedule while app
                // settings still hold the old one; callers see APP_UPDATE_FAILURE for that split
                // state.
                if (timeWindowsPersisted && allDayFlagPersisted) {
                    SettingsUpdateResult.Success
                } else {
                    failureReason = SettingsUpdateResult.FailureReason.APP_UPDATE_FAILURE
                    SettingsUpdateResult.Failure(failureReason)
                }
            } else if (result ==
                            VbmConnectivityManager.SchedulesSyncResult.Failure(
                                    VbmConnectivityManager.SchedulesSyncResult.FailureReason
                                            .ACCESSORY_NOT_CONNECTED)) {
                failureReason = SettingsUpdateResult.FailureReason.ACCESSORY_NOT_CONNECTED
                SettingsUpdateResult.Failure(failureReason)
            } else {
                // Accessory update failure.
                failureReason = SettingsUpdateResult.FailureReason.ACCESSORY_UPDATE_FAILURE
                SettingsUpdateResult.Failure(failureReason)
            }
        } finally {
            // Runs on every exit, including the INVALID_INPUT return and any thrown exception; on
            // an exception failureReason is still null, so a success metric and log are recorded.
            Metrics.stopTimer(MetricMethod.ADC, MetricTimerName.ADC_TIME_WINDOWS_UPDATE)
            if (failureReason != null) {
                Metrics.recordFailure(MetricMethod.ADC, MetricFailureName.ADC_TIME_WINDOWS_UPDATE)
                Metrics.recordError(
                        MetricMethod.ADC,
                        MetricErrorName.ADC_TIME_WINDOWS_UPDATE,
                        failureReason.reasonName)

                Logger.d(
                        TAG,
                        "Failed to update ADC time windows, failure reason: ${failureReason.reasonName}")
            } else {
                // Success is recorded under a MetricFailureName key, pairing it with the failure
                // counter of the same name.
                Metrics.recordSuccess(MetricMethod.ADC, MetricFailureName.ADC_TIME_WINDOWS_UPDATE)
                Logger.d(
                        TAG,
                        "Successfully updated ADC time windows on both the app and the accessory")
            }
        }
    }

    /**
     * Gets currently configured ADC time windows.
     *
     * These time windows are the source of truth in app settings, and are retrieved even when the
     * accessory is disconnected.
     */
    fun getAdcTimeWindows(): List<AdcTimeWindowLocal> {
        // If the time windows are null (i.e. haven't been saved yet), return an empty list.
        return adcScheduleRepository.getLocalTimeWindows() ?: listOf()
    }

    /**
     * Updates ADC all day schedule enabled flag on both the app and the accessory.
     *
     * How this works:
     * 1. A schedule corresponding to the current time windows AND the input all-day schedule enabled
     *    is generated.
     * 2. This schedule is sent to the accessory and upon success, the flag is persisted in app
     *    settings. This allows us to retrieve this flag even when the accessory is disconnected.
     *
     * @param allDayScheduleEnabled The flag value that controls whether a 24-hour day schedule is
     *   used.
     * @return SettingsUpdateResult by which clients can assess the outcome of this update.
     */
    suspend fun setAllDayScheduleEnabledFlag(
        allDayScheduleEnabled: Boolean
    ): SettingsUpdateResult {
        Metrics.startTimer(MetricMethod.ADC, MetricTimerName.ALL_DAY_SCHEDULE_FLAG_UPDATE)
        var failureReason: SettingsUpdateResult.FailureReason? = null
        try {
            Logger.d(
                    TAG,
                    "Updating all-day schedule enabled flag on both the app and the accessory...")

            val scheduleFrequency = adcScheduleRepository.getScheduleFrequency()
            // May be null when no windows were ever saved; it is passed through to the producer as
            // is, with no validation step in this method.
            val currentLocalTimeWindows = adcScheduleRepository.getLocalTimeWindows()

            val scheduleProto =
                    scheduleProducer.generateAdcSchedules(
                            scheduleFrequency, currentLocalTimeWindows, allDayScheduleEnabled)

            val result = VbmConnectivityManager.sendAdcSchedules(scheduleProto)
            return if (result == VbmConnectivityManager.SchedulesSyncResult.Success) {
                // Only the flag is written; saved time windows are kept, so turning all-day off
                // later restores the earlier windows.
                val allDayFlagPersisted =
                        adcScheduleRepository.setAllDayScheduleEnabledFlag(allDayScheduleEnabled)

                if (allDayFlagPersisted) {
                    SettingsUpdateResult.Success
                } else {
                    // As with time windows, the accessory already holds the new schedule when this
                    // is reached.
                    failureReason = SettingsUpdateResult.FailureReason.APP_UPDATE_FAILURE
                    SettingsUpdateResult.Failure(failureReason)
                }
            } else if (result ==
                            VbmConnectivityManager.SchedulesSyncResult.Failure(
                                    VbmConnectivityManager.SchedulesSyncResult.FailureReason
                                            .ACCESSORY_NOT_CONNECTED)) {
                failureReason = SettingsUpdateResult.FailureReason.ACCESSORY_NOT_CONNECTED
                SettingsUpdateResult.Failure(failureReason)
            } else {
                // Accessory update failure.
                failureReason = SettingsUpdateResult.FailureReason.ACCESSORY_UPDATE_FAILURE
                SettingsUpdateResult.Failure(failureReason)
            }
        } finally {
            // Same metric rules as the time-window update: null failureReason, including after an
            // exception, counts as success.
            Metrics.stopTimer(MetricMethod.ADC, MetricTimerName.ALL_DAY_SCHEDULE_FLAG_UPDATE)
            if (failureReason != null) {
                Metrics.recordFailure(
                        MetricMethod.ADC, MetricFailureName.ALL_DAY_SCHEDULE_FLAG_UPDATE)
                Metrics.recordError(
                        MetricMethod.ADC,
                        MetricErrorName.ALL_DAY_SCHEDULE_FLAG_UPDATE,
                        failureReason.reasonName)

                Logger.d(
                        TAG,
                        "Failed to update all-day schedule enabled flag, failure reason: ${failureReason.reasonName}")
            } else {
                Metrics.recordSuccess(
                        MetricMethod.ADC, MetricFailureName.ALL_DAY_SCHEDULE_FLAG_UPDATE)
                Logger.d(
                        TAG,
                        "Successfully updated all-day schedule enabled flag on both the app and the accessory")
            }
        }
    }

    /** Gets the currently configured all-day schedule enabled flag value in app settings. */
    fun getAllDayScheduleEnabledFlag(): Boolean {
        // If the persisted flag value is null (i.e. not yet set), return true only if the schedule
        // time windows are also null.
        return adcScheduleRepository.getAllDayScheduleEnabledFlag()
                ?: (adcScheduleRepository.getLocalTimeWindows() == null)
    }

    /** Remove all ADC schedule settings and the enabled flag. */
    fun removeAllScheduleSettings(): Boolean {
        // Only app settings are cleared; nothing is sent to the accessory, which keeps its last
        // schedule.
        return adcScheduleRepository.removeAllScheduleSettings()
    }

    private companion object {
        /**
         * Short enough for Android's 23-character log tag limit on older API levels.
         */
        const val TAG = "AdcScheduleSettingsCtrl"
    }
}
