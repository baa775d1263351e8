/*
 * Two schedule states, each converted from its wire string by fromValue.
 */
package com.amazon.wellness.schemas

enum class NotificationScheduleStatus(val value: String) {
    Pending("PENDING"),

    Scheduled("SCHEDULED");
    companion object {
        /**
         * Any string other than the two exact values throws IllegalArgumentException.
         */
        fun fromValue(value: String): NotificationScheduleStatus = when (value) {
            "PENDING" -> Pending
            "SCHEDULED" -> Scheduled
            else -> throw IllegalArgumentException()
        }
    }
}
