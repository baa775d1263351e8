/*
 * Lists categories of subscription failure and maps their string names back to entries.
 */
package com.amazon.wellness.connectivity.fitnessData

enum class SubscriptionErrorType(val value: String) {
    ValidationFailure("ValidationFailure"),
    TimeshiftFailure("TimeshiftFailure"),
    ComputeFailure("ComputeFailure"),
    InternalFailure("InternalFailure"),
    UnknownFailure("UnknownFailure");

    companion object {
        private val reverseMap = values().associateBy {it.value}
        /**
         * Null or unmatched strings give null rather than UnknownFailure, so callers must handle
         * that.
         */
        fun fromString(value: String?) = reverseMap[value]
    }
}
