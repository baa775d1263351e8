/*
 * Groups a session summary: optional descriptor flags and four optional extreme sessions, each of
 * which may be null.
 */
package com.amazon.sentiment

data class AggregatedSessionData(
    val descriptorFlags: FloatArray?,
    val mostPositive: SimpleSessionData?,
    val mostNegative: SimpleSessionData?,
    val highestEnergy: SimpleSessionData?,
    val lowestEnergy: SimpleSessionData?
)
