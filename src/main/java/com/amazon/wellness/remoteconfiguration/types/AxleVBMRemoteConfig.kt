/*
 * Groups nested remote-configuration objects and a list of Long values; every property is nullable
 * and defaults to null.
 */
package com.amazon.wellness.remoteconfiguration.types

data class AxleVBMRemoteConfig(
    val adcSchedule: ADCSchedule? = null,
    val datamart: Datamart? = null,
    val scheduledHoursToDouEstimates: ScheduledHoursToDouEstimates? = null,
    val scheduledTimeWindowsBlockedFwVersions: List<Long>? = null,
)
