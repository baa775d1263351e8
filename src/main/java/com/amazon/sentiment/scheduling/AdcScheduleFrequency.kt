/*
 * Maps schedule frequency levels to their stored string values and parses them back.
 */
package com.amazon.sentiment.scheduling

enum class AdcScheduleFrequency(val value: String) {
    LOW("lowFreq"),
    HIGH("highFreq"),
    DEFAULT("lowFreq");
    companion object {
        fun fromString(frequency: String): AdcScheduleFrequency {
            return when (frequency) {
                // Because DEFAULT shares LOW's string, parsing that string yields LOW and never
                // DEFAULT.
                LOW.value -> LOW
                HIGH.value -> HIGH
                else -> throw IllegalArgumentException("Cannot convert to AdcScheduleFrequency for $frequency")
            }
        }
    }
}
