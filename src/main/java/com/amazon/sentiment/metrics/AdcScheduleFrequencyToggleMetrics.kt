/*
 * Times how long a user's frequency change takes to reach the accessory and counts each outcome. A
 * toggle records counters and, if none is pending, persists a start timestamp in private
 * SharedPreferences. Success then emits a timer from that timestamp, and either success or failure
 * deletes it so the next toggle starts a fresh measurement. Success and failure calls with no
 * stored start emit nothing.
 */
package com.amazon.sentiment.metrics

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics

class AdcScheduleFrequencyToggleMetrics(private val context: Context) {
    private val sharedPrefs: SharedPreferences = context.getSharedPreferences(
        "com.amazon.sentiment.adcToggle",
        Context.MODE_PRIVATE
    )
    private val metricMethod = MetricMethod.ADC_TOGGLE

    companion object {
        private var instance: AdcScheduleFrequencyToggleMetrics? = null

        @Synchronized
        fun getInstance(context: Context): AdcScheduleFrequencyToggleMetrics {
            // Later calls return the first instance and ignore their context argument.
            return instance ?: AdcScheduleFrequencyToggleMetrics(context).also { instance = it }
        }
    }

    fun onUserToggleFrequencyStart(frequency: String) {
        // Count the user setting a new frequency
        Metrics.recordCounter(metricMethod, MetricCounterName.ADC_TOGGLE_USER_SET_NEW_FREQUENCY)
        // Count per chosen frequency
        Metrics.recordCounterWithPostfix(metricMethod, MetricCounterName.ADC_TOGGLE_USER_SET_NEW_FREQUENCY, frequency)

        // Store start time only if no existing start time present
        if (!sharedPrefs.contains("com.amazon.sentiment.userSetFrequencyStartTime")) {
            // commit = true writes synchronously, so the start time is on disk before the method
            // returns. Repeated toggles before an outcome keep the earliest time, so the timer
            // spans from the first unresolved toggle.
            sharedPrefs.edit(commit = true) {
                putLong("com.amazon.sentiment.userSetFrequencyStartTime", System.currentTimeMillis())
            }
        }
    }

    fun onSetFrequencySuccess() {
        if (sharedPrefs.contains("com.amazon.sentiment.userSetFrequencyStartTime")) {
            val startTime = sharedPrefs.getLong("com.amazon.sentiment.userSetFrequencyStartTime", 0)
            // A stored value of 0 records nothing and leaves the key in place.
            if (startTime != 0L) {
                Metrics.recordSuccess(metricMethod, MetricFailureName.SYNC_TOGGLED_FREQUENCY_WITH_ACCESSORY)

                // Emit metric for total time the user sets new frequency to new frequency being sent to the accessory
                val durationMs = System.currentTimeMillis() - startTime
                // Example: a start of 10,000 ms and success at 13,500 ms give 3,500 ms.
                Metrics.recordTimer(metricMethod, MetricTimerName.ADC_FREQUENCY_TOGGLED_TO_BAND_FREQUENCY_UPDATED, durationMs.toDouble())
                sharedPrefs.edit(commit = true) {
                    remove("com.amazon.sentiment.userSetFrequencyStartTime")
                }
            }
        }
    }

    /**
     * Failures are counted only while a toggle is pending, and then the key is cleared so a later
     * success cannot time against it.
     */
    fun onSetFrequencyFailed(failureReason: String) {
        if (sharedPrefs.contains("com.amazon.sentiment.userSetFrequencyStartTime")) {
            // Overall count of failed frequency updates
            Metrics.recordFailure(metricMethod, MetricFailureName.SYNC_TOGGLED_FREQUENCY_WITH_ACCESSORY)

            // Count of each type of failure
            Metrics.recordFailureWithPostfix(metricMethod, MetricFailureName.SYNC_TOGGLED_FREQUENCY_WITH_ACCESSORY, failureReason)

            sharedPrefs.edit(commit = true) {
                remove("com.amazon.sentiment.userSetFrequencyStartTime")
            }
        }
    }
}
