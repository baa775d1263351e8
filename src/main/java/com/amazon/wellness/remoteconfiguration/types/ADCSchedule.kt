/*
 * Groups an optional default setting with optional high- and low-frequency settings.
 */
package com.amazon.wellness.remoteconfiguration.types

data class ADCSchedule(
    val default: Default? = null,
    val highFreq: Freq? = null,
    val lowFreq: Freq? = null
)
