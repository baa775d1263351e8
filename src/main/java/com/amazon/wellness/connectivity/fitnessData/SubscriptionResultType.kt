/*
 * Lists subscription outcome types with a lookup from their string names.
 */
package com.amazon.wellness.connectivity.fitnessData

enum class SubscriptionResultType(val value: String) {
    Success("Success"),
    Failure("Failure"),
    NoOp("NoOp"),
    Unknown("Unknown");

    companion object {
        private val reverseMap = values().associateBy {it.value}
        /**
         * Null or unmatched strings give null, not Unknown.
         */
        fun fromString(value: String?) = reverseMap[value]
    }
}
