/*
 * Checks a list of daily local time windows, given as seconds from midnight, and returns Success
 * or a Failure carrying the first rule that broke. Each window is first checked on its own: it
 * must fit inside one day, end after it starts and last at least 30 minutes. Checking stops at the
 * first failing window. Only when every window passes is the whole list checked, first for the
 * window count and then for overlaps. The overlap scan relies on every window having passed the
 * per-window checks.
 */
package com.amazon.sentiment.scheduling

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.scheduling.AdcTimeWindowValidator.ValidationResult.FailureReason
import java.util.concurrent.TimeUnit

class AdcTimeWindowValidator {

    /**
     * Result of a validation: Failure holds exactly one reason and Success carries no data.
     */
    sealed class ValidationResult {
        data class Failure(val reason: FailureReason) : ValidationResult()
        object Success : ValidationResult()

        enum class FailureReason {
            START_TIME_GREATER_THAN_24_HOURS,
            END_TIME_GREATER_THAN_24_HOURS,
            START_TIME_GREATER_THAN_END_TIME,
            TIME_WINDOW_LENGTH_TOO_SHORT,
            MAX_NUM_OF_TIME_WINDOWS_EXCEEDED,
            OVERLAPPING_TIME_WINDOWS,
        }
    }

    /**
     * An empty list passes both stages and returns Success; any failure is logged and returned as
     * a fresh Failure with the same reason.
     */
    fun validateLocalTimeWindows(timeWindows: List<AdcTimeWindowLocal>): ValidationResult {
        // Perform intra window validation for each window.
        timeWindows.forEach {
            Logger.d(TAG, "Validating local time window, startTimeMs=${it.startTimeFromMidnightSecsLocal}, endTimeMs=${it.endTimeFromMidnightSecsLocal}")
            val result = performIntraWindowValidation(it)
            if (result is ValidationResult.Failure) {
                val failureReason = result.reason
                Logger.w(TAG, "Failed intra-validation for local time windows, reason = $failureReason")
                return ValidationResult.Failure(failureReason)
            }
        }

        // Perform inter window validation for a group of windows.
        val result = performInterWindowValidation(timeWindows)
        if (result is ValidationResult.Failure) {
            val failureReason = result.reason
            Logger.w(TAG, "Failed inter-validation for local time windows, reason = $failureReason")
            return ValidationResult.Failure(failureReason)
        }

        return ValidationResult.Success
    }

    private fun performIntraWindowValidation(timeWindow: AdcTimeWindowLocal): ValidationResult {
        // The start must be strictly below 86400, while the end may equal it, so 84600 to 86400 is
        // a valid window that ends at midnight.
        if (timeWindow.startTimeFromMidnightSecsLocal >= NUM_SECONDS_IN_DAY) {
            return ValidationResult.Failure(FailureReason.START_TIME_GREATER_THAN_24_HOURS)
        }

        if (timeWindow.endTimeFromMidnightSecsLocal > NUM_SECONDS_IN_DAY) {
            return ValidationResult.Failure(FailureReason.END_TIME_GREATER_THAN_24_HOURS)
        }

        // Equal start and end also fail here, as do windows that would cross midnight (for example
        // 82800 to 3600), so the length check below only sees positive lengths.
        if (timeWindow.endTimeFromMidnightSecsLocal <= timeWindow.startTimeFromMidnightSecsLocal) {
            return ValidationResult.Failure(FailureReason.START_TIME_GREATER_THAN_END_TIME)
        }

        // The window length is the plain difference of the local end and start times.
        if (timeWindow.endTimeFromMidnightSecsLocal - timeWindow.startTimeFromMidnightSecsLocal < MIN_TIME_WINDOW_LENGTH) {
            // For example, 3600 to 5000 is 1400 seconds, below the 1800 minimum.
            return ValidationResult.Failure(FailureReason.TIME_WINDOW_LENGTH_TOO_SHORT)
        }

        return ValidationResult.Success
    }

    private fun performInterWindowValidation(timeWindows: List<AdcTimeWindowLocal>): ValidationResult {
        val maxNumOfTimeWindows: Int = MAX_NUM_OF_TIME_WINDOWS
        // The count is checked before overlaps, so 13 windows fail with
        // MAX_NUM_OF_TIME_WINDOWS_EXCEEDED even if some also overlap.
        if (timeWindows.size > maxNumOfTimeWindows) {
            return ValidationResult.Failure(FailureReason.MAX_NUM_OF_TIME_WINDOWS_EXCEEDED)
        }

        if (doTimeWindowsOverlap(timeWindows)) {
            return ValidationResult.Failure(FailureReason.OVERLAPPING_TIME_WINDOWS)
        }

        return ValidationResult.Success
    }

    private fun doTimeWindowsOverlap(timeWindows: List<AdcTimeWindowLocal>): Boolean {
        val timeWindowsSorted = timeWindows.sortedByLocalTime()
        // Each window has already passed intra-window validation, so after sorting
        // an overlap shows up as a window starting before the previous one ends.
        timeWindowsSorted.forEachIndexed { index, timeWindow ->
            if (index == 0) {
                // The first window has no predecessor, so the loop moves straight to the next
                // index.
                return@forEachIndexed
            }
            val prevTimeWindow = timeWindowsSorted.get(index - 1)
            // The comparison is strict, so back-to-back windows such as 3600–5400 and 5400–7200 do
            // not count as overlapping.
            if (timeWindow.startTimeFromMidnightSecsLocal < prevTimeWindow.endTimeFromMidnightSecsLocal) {
                // forEachIndexed is inline, so this return leaves doTimeWindowsOverlap itself, not
                // just the lambda.
                return true
            }
        }
        return false
    }

    companion object {
        private const val TAG = "AdcTimeWindowValidator"
        private const val MAX_NUM_OF_TIME_WINDOWS = 12
        /**
         * 24 hours is 86400 seconds.
         */
        private val NUM_SECONDS_IN_DAY: Int = TimeUnit.HOURS.toSeconds(24).toInt()
        /**
         * 30 minutes is 1800 seconds.
         */
        private val MIN_TIME_WINDOW_LENGTH: Int = TimeUnit.MINUTES.toSeconds(30).toInt()
    }


}
