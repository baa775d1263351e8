/*
 * Three time types used by NotificationSchedule.timeType, each paired with its uppercase wire
 * string.
 */
package com.amazon.wellness.schemas

enum class NotificationTimeType(val value: String) {
    Asap("ASAP"),

    UTC("UTC"),

    UserLocal("USER_LOCAL");
    companion object {
        /**
         * Unrecognized strings throw IllegalArgumentException rather than returning null.
         */
        fun fromValue(value: String): NotificationTimeType = when (value) {
            "ASAP" -> Asap
            "UTC" -> UTC
            "USER_LOCAL" -> UserLocal
            else -> throw IllegalArgumentException()
        }
    }
}
