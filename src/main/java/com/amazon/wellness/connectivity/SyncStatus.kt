/*
 * Lists the six sync outcomes, each carrying a string equal to its own constant name. fromValue
 * maps that string back to the constant.
 */
package com.amazon.wellness.connectivity

/**
 * Adding a constant also needs a new branch in fromValue, because that function lists the strings
 * by hand.
 */
enum class SyncStatus (val value: String) {

    Failure("Failure"),

    InProgress("InProgress"),

    NoData("NoData"),

    Paused("Paused"),

    Pending("Pending"),

    Success("Success");

    companion object {

        /**
         * Matching is exact and case-sensitive; null or any unknown string throws
         * IllegalArgumentException.
         */
        fun fromValue(value: String?): SyncStatus = when (value) {
            "Failure" -> Failure
            "InProgress" -> InProgress
            "NoData" -> NoData
            "Paused" -> Paused
            "Pending" -> Pending
            "Success" -> Success
            else -> throw IllegalArgumentException()
        }
    }
}
