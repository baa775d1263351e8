/*
 * Names subscription payload formats, with a lookup from their string values.
 */
package com.amazon.wellness.connectivity.fitnessData

enum class SubscriptionDataFormat(val value: String) {
    Rcd("Rcd"),
    Json("Json"),
    Unknown("Unknown");

    companion object {
        private val reverseMap = values().associateBy {it.value}
        /**
         * Matching is exact and case-sensitive; null or unmatched strings return null rather than
         * Unknown.
         */
        fun fromString(value: String?) = reverseMap[value]
    }
}
