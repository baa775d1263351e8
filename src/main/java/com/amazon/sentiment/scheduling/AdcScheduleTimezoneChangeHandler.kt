/*
 * Resends the ADC schedules after a time zone change broadcast, but only when the UTC offset has
 * really moved. The current offset is compared with the one saved in shared preferences after the
 * last successful send. A match is recorded as an error metric and ignored. Otherwise
 * AdcScheduleImmediateNotificationService runs and the new offset is saved. The offset is saved
 * only after that call returns, so a ScheduledJobException keeps the old value and the next
 * broadcast tries again.
 */
package com.amazon.sentiment.scheduling

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.amazon.sentiment.ScheduledJobException
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import java.util.TimeZone

class AdcScheduleTimezoneChangeHandler : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val sharedPrefs = context.getSharedPreferences("com.amazon.sentiment.userSettings", Context.MODE_PRIVATE)

        if (intent?.action == Intent.ACTION_TIMEZONE_CHANGED) {
            Logger.d(TAG, "Time zone update received. Checking if the UTC offset has indeed changed.")
            try {
                // The offset is in milliseconds for the present instant, so daylight saving is
                // included; for example, UTC-5 gives -18000000.
                val utcOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
                val previousUtcOffset = getLastUpdatedUtcOffset(sharedPrefs)
                Logger.d(TAG, "Current UTC offset: $utcOffset, previous UTC offset: $previousUtcOffset")
                // A null previous offset, as on the first broadcast, never equals an Int, so in
                // that case the schedules are sent.
                if (previousUtcOffset == utcOffset) {
                    Logger.d(TAG, "UTC offset did not change. Not sending updated schedules to the band.")
                    Metrics.recordError(
                        MetricMethod.ADC,
                        MetricErrorName.ADC_SCHEDULES_TIMEZONE_UPDATE,
                        "utc_no_change"
                    )
                    return
                }
                Logger.d(TAG, "UTC offset has changed. Sending updated schedules to the band.")
                AdcScheduleImmediateNotificationService.processImmediateNotification(context)
                setLastUpdatedUtcOffset(sharedPrefs, utcOffset)
                Metrics.recordCounter(
                    MetricMethod.ADC,
                    MetricCounterName.ADC_SCHEDULES_TIMEZONE_UPDATE
                )
            } catch (e: ScheduledJobException) {
                Logger.e(TAG, "Error scheduling a job", e)
                Metrics.recordError(
                    MetricMethod.ADC,
                    MetricErrorName.ADC_SCHEDULES_TIMEZONE_UPDATE,
                    "scheduled_job"
                )
            }
        } else {
            Logger.e(TAG, "Received intent (${intent?.action}) that is not expected, nothing to do here.")
        }
    }

    private fun getLastUpdatedUtcOffset(sharedPrefs: SharedPreferences): Int? {
        // The contains check is needed because the getInt default of 0 would look the same as a
        // stored UTC+0 offset.
        if (!sharedPrefs.contains("com.amazon.sentiment.lastUpdatedUtcOffset")) {
            return null
        }
        return sharedPrefs.getInt("com.amazon.sentiment.lastUpdatedUtcOffset", 0)
    }

    private fun setLastUpdatedUtcOffset(sharedPrefs: SharedPreferences, utcOffset: Int) {
        with(sharedPrefs.edit()) {
            putInt("com.amazon.sentiment.lastUpdatedUtcOffset", utcOffset)
            // commit writes synchronously, so the offset is stored before onReceive returns.
            commit()
        }
    }

    companion object {
        private const val TAG = "AdcScheduleTZChange"
    }
}
