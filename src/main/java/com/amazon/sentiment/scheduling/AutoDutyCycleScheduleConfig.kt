/*
 * Holds one schedule configuration as whole seconds and converts it into a manifest entry through
 * the entry's builder.
 */
package com.amazon.sentiment.scheduling

import com.amazon.sentiment.message.format.VbmAutoDutyCycleManifestEntry

data class AutoDutyCycleScheduleConfig(
    val startTimeInSecondsFromMidnight: Int,
    val endTimeInSecondsFromMidnight: Int,
    val cyclePeriodInSeconds: Int,
    val recordingSampleDurationInSeconds: Int,
    val maximumExtensionSeconds: Int,
    val cutOffWindowInSeconds: Int
) {

    /**
     * Only the start, end, cycle period and sample duration are copied; maximumExtensionSeconds
     * and cutOffWindowInSeconds are not set on the entry.
     */
    fun toAutoDutyCycleManifest(): VbmAutoDutyCycleManifestEntry {
        return VbmAutoDutyCycleManifestEntry.newBuilder()
            .setStartTimeFromMidnightInSeconds(startTimeInSecondsFromMidnight)
            .setEndTimeFromMidnightInSeconds(endTimeInSecondsFromMidnight)
            .setCyclePeriodInSeconds(cyclePeriodInSeconds)
            .setRecordingSampleDurationInSeconds(recordingSampleDurationInSeconds)
            .build()
    }
}
