/*
 * Groups optional override-device and schedule lists, which default to null rather than empty.
 */
package com.amazon.wellness.remoteconfiguration.types

data class SmartSync(
    val overrideDevices: List<OverrideDevice>? = null,
    val schedules: List<Schedule>? = null
)
