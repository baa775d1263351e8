/*
 * Lists how often a scheduled notification repeats, with None as an explicit value distinct from a
 * null repetition.
 */
package com.amazon.wellness.schemas

enum class NotificationScheduleRepetition(val value: String) {
    Daily("DAILY"),

    Monthly("MONTHLY"),

    None("NONE"),

    Weekly("WEEKLY");
    companion object {
        /**
         * Any string other than the four exact values throws.
         */
        fun fromValue(value: String): NotificationScheduleRepetition = when (value) {
            "DAILY" -> Daily
            "MONTHLY" -> Monthly
            "NONE" -> None
            "WEEKLY" -> Weekly
            else -> throw IllegalArgumentException()
        }
    }
}
