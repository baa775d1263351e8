/*
 * Single-member enum of notification settings, paired with its wire string.
 */
package com.amazon.wellness.schemas

enum class NotificationSetting(val value: String) {
    FeatureDiscovery("FEATURE_DISCOVERY");
    companion object {
        /**
         * Only "FEATURE_DISCOVERY" parses; anything else throws.
         */
        fun fromValue(value: String): NotificationSetting = when (value) {
            "FEATURE_DISCOVERY" -> FeatureDiscovery
            else -> throw IllegalArgumentException()
        }
    }
}
