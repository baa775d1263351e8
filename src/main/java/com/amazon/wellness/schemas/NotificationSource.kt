/*
 * Names where a notification came from, Downchannel or Local, each with its wire string.
 */
package com.amazon.wellness.schemas

enum class NotificationSource(val value: String) {
    Downchannel("DOWNCHANNEL"),

    Local("LOCAL");
    companion object {
        /**
         * The match is exact and case-sensitive; any other input throws.
         */
        fun fromValue(value: String): NotificationSource = when (value) {
            "DOWNCHANNEL" -> Downchannel
            "LOCAL" -> Local
            else -> throw IllegalArgumentException()
        }
    }
}
