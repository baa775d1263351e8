/*
 * Pairs the single accepted wire string, INTERVENTION_CX, with its enum constant through value and
 * fromValue.
 */
package com.amazon.wellness.schemas

/**
 * Domain which sends this notification, eg: INTERVENTION_CX
 */
enum class NotificationDomain(val value: String) {
    InterventionCx("INTERVENTION_CX");

    companion object {
        /**
         * Matching is exact and case-sensitive; any other string throws IllegalArgumentException
         * without a message.
         */
        fun fromValue(value: String) = when (value) {
            "INTERVENTION_CX" -> InterventionCx
            else -> throw IllegalArgumentException()
        }
    }
}
