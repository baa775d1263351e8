/*
 * Decides whether an accessory capture falls inside the schedule kept by the settings controller,
 * accepting every capture when the all-day flag is on or when no time windows are set.
 */
package com.amazon.sentiment.scheduling

import android.content.Context

import com.amazon.sentiment.persistence.AccessoryCapture

import java.util.Date

class AdcScheduleCaptureValidator(
    context: Context,
    private val adcScheduleSettingsController: AdcScheduleSettingsController = AdcScheduleSettingsController(context)
) {

    fun isCaptureWithinTimeWindows(capture: AccessoryCapture): Boolean {
        if (adcScheduleSettingsController.getAllDayScheduleEnabledFlag()) return true
        val adcTimeWindows = adcScheduleSettingsController.getAdcTimeWindows()
        return when {
            adcTimeWindows.isEmpty() -> true
            else -> {
                val captureStart = Date(capture.captureStartTime)
                val captureEnd = Date(capture.captureEndTime)
                // A capture passes if any one window accepts its start and end times.
                return adcTimeWindows.any { it.isWithinTimeWindow(captureStart, captureEnd) }
            }
        }
    }

}
