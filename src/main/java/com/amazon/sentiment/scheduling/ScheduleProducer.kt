package com.amazon.sentiment.scheduling

import android.content.Context

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking

/**
 * This class encapsulates all the necessary steps needed to produce a list of ADC [AutoDutyCycleScheduleConfig]
 * from the app settings.
 */
class ScheduleProducer(
        private val context: Context,
        private val adcTimeWindowPreprocessor: AdcTimeWindowPreprocessor = AdcTimeWindowPreprocessor(),
        private val adcScheduleRepository: AdcScheduleSettingsRepository = AdcScheduleSettingsRepository(context)
) {
    companion object {
        /**
         * This tag labels every log line that this class writes.
         */
        private const val TAG = "ScheduleProducer"

        // This constant is used to define the default ADC schedule in cases where the remote config is not available
        private val defaultAutoDutyCycleSchedule = AutoDutyCycleScheduleConfig(
                startTimeInSecondsFromMidnight = 0,
                endTimeInSecondsFromMidnight = 86400,
                cyclePeriodInSeconds = 600,
                recordingSampleDurationInSeconds = 20,
                maximumExtensionSeconds = 90,
                cutOffWindowInSeconds = 30
        )

        // This constant is used to define the default UTC time window in cases where we either cannot find user defined
        // local time windows or when allDayScheduleEnabled is true.
        private val defaultUtcTimeWindow = AdcTimeWindowUtc(0, 86400)
    }

    /**
     * The non-suspending entry point for external classes to produce a list of valid
     * [AutoDutyCycleScheduleConfig]s.
     *
     * @return A list of valid [AutoDutyCycleScheduleConfig]s.
     */
    @Suppress("unused")
    fun getAutoDutyCycleSchedules(): List<AutoDutyCycleScheduleConfig> {
        // The three settings are read before entering runBlocking, so the schedules are built from
        // one snapshot of the repository values.
        val scheduleFrequency = adcScheduleRepository.getScheduleFrequency()
        val localTimeWindows = adcScheduleRepository.getLocalTimeWindows()
        val allDayScheduleEnabledFlag = adcScheduleRepository.getAllDayScheduleEnabledFlag()
        // runBlocking blocks the calling thread until every remote config lookup and time window
        // conversion has finished, so calling this on a thread that must stay responsive will
        // stall it.
        return runBlocking {
            generateAdcSchedules(
                    scheduleFrequency,
                    localTimeWindows,
                    allDayScheduleEnabledFlag
            )
        }
    }

    /**
     * This method is the internal driver that produces a list of ADC schedules for different time
     * windows with the same ADC schedule configurations.
     *
     * @param scheduleFrequency Determines the Auto Duty Cycle schedule frequency which is "LOW",
     *  "HIGH" or "DEFAULT". This variable is used to determine which set of ADC configurations
     *  to use
     * @param localTimeWindows List of local time windows for the Auto Duty Cycle schedule, each item in this
     *  list contains a local time window start and end time that is defined as
     *  number of seconds from midnight.
     * @param allDayScheduleEnabled Determines whether the "All-day mode" setting is enabled.
     * @return A list of generated ADC schedule configurations.
     */
    suspend fun generateAdcSchedules(
            scheduleFrequency: AdcScheduleFrequency,
            localTimeWindows: List<AdcTimeWindowLocal>?,
            allDayScheduleEnabled: Boolean? = null
    ): List<AutoDutyCycleScheduleConfig> {
        // When the remote config lookup returns null for the chosen frequency, the default
        // schedule is used, so a schedule list is always produced and never fails for lack of
        // remote config.
        val autoDutyCycleScheduleConfig = when (scheduleFrequency) {
            AdcScheduleFrequency.LOW -> AdcScheduleRemoteConfigProvider.retrieveRemoteConfigForLowFreqSchedule(
                    context)
            AdcScheduleFrequency.HIGH -> AdcScheduleRemoteConfigProvider.retrieveRemoteConfigForHighFreqSchedule(
                    context)
            // If for some reason we receive an AdcScheduleFrequency.DEFAULT, then we'll treat it as if
            // we have a AdcScheduleFrequency.LOW schedule frequency
            AdcScheduleFrequency.DEFAULT -> AdcScheduleRemoteConfigProvider.retrieveRemoteConfigForLowFreqSchedule(
                    context)
        } ?: defaultAutoDutyCycleSchedule

        // One schedule per UTC time window, each sharing the same ADC configuration
        return getUtcTimeWindows(
                localTimeWindows,
                allDayScheduleEnabled
        ).map {
            // Only the start and end times are replaced per window, so each sub-schedule keeps the
            // interval, duration and wrist settings chosen above, whether they came from remote
            // config or from the default.
            autoDutyCycleScheduleConfig.copy(
                    startTimeInSecondsFromMidnight = it.startTimeFromMidnightSecsUtc,
                    endTimeInSecondsFromMidnight = it.endTimeFromMidnightSecsUtc
            )
        }
    }

    /**
     * This method provides the list of UTC time windows that subsequent processors can use to
     * produce sub-schedules. When no local time windows are provided, or all-day mode is enabled,
     * a single all-day UTC time window from 0 to 86400 is used.
     *
     * @param localTimeWindows List of local time windows for the Auto Duty Cycle schedule, each item in this
     *  list contains a local time window start and end time that is defined as
     *  number of seconds from midnight.
     * @param allDayScheduleEnabled Determines whether the "All-day mode" setting is enabled.
     */
    private fun getUtcTimeWindows(
            localTimeWindows: List<AdcTimeWindowLocal>?,
            allDayScheduleEnabled: Boolean?
    ) =
            if (localTimeWindows == null || allDayScheduleEnabled == true) {
                // A null list and an enabled all-day flag lead to the same result. An empty,
                // non-null list is not caught here and goes to the preprocessor as is.
                Logger.i(TAG,
                        "Local time windows cannot be found or allDayScheduleEnabled is true," +
                                " producing schedules using default all-day time window instead")
                // A single window spanning 0 to 86400 seconds covers the whole UTC day, so all-day
                // mode yields exactly one schedule.
                listOf(defaultUtcTimeWindow)
            } else {
                // The localTimeWindows value passed here is already known to be non-null, and the
                // flag is either false or null. A null flag is treated the same as false.
                Logger.i(TAG,
                        "Local time windows can be found, producing schedules using " +
                                "user-defined local time windows")
                // Takes the local settings and converts the time windows from local to UTC
                adcTimeWindowPreprocessor.preprocessLocalTimeWindows(localTimeWindows)
            }
}
