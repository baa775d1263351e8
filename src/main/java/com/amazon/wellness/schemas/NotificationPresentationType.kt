/*
 * Maps each notification presentation style to its uppercase wire string, and back again through
 * fromValue.
 */
package com.amazon.wellness.schemas

enum class NotificationPresentationType(val value: String) {
    Banner("BANNER"),

    FeedCard("FEED_CARD"),

    FullPageModal("FULL_PAGE_MODAL"),

    None("NONE"),

    OSNotification("OS_NOTIFICATION"),

    Toast("TOAST");
    companion object {
        /**
         * Matches the exact, case-sensitive string, so "banner" or any unknown value throws
         * IllegalArgumentException.
         */
        fun fromValue(value: String): NotificationPresentationType = when (value) {
            "BANNER" -> Banner
            "FEED_CARD" -> FeedCard
            "FULL_PAGE_MODAL" -> FullPageModal
            "NONE" -> None
            "OS_NOTIFICATION" -> OSNotification
            "TOAST" -> Toast
            else -> throw IllegalArgumentException()
        }
    }
}
