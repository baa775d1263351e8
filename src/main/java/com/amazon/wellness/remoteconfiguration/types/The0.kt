/*
 * Holds a highFreq string and a lowFreq string, each null by default.
 */
package com.amazon.wellness.remoteconfiguration.types

data class The0(
    val highFreq: String? = null,
    val lowFreq: String? = null,
)
