package com.amazon.wellness.platform.notifications

/**
 * Notification identifier shared with caller for checking settings.
 */
enum class NotificationType(val portableName: String) {
    /**
     * Notification triggered by low device battery percentage.
     */
    LOW_BATTERY("LowBattery"),

    /**
     * Notification triggered by finished charging cycle.
     */
    BATTERY_CHARGED("BatteryCharged"),

    /**
     * Notification with tip or card improving overall user engagement.
     */
    FEATURE_DISCOVERY("FeatureDiscovery"),

    /**
     * Notification triggered by the user sitting down for the most part of the previous hour.
     * This should also include notifications that remind the user of how much time they have
     * been sitting so far, so they can make better decisions about spending more time sitting or
     * not.
     */
    SEDENTARY_TIME_REMAINING_LOW("SedentaryTimeRemainingLow"),

    /**
     * Notification triggered when an activity session ends.
     */
    COMPLETED_ACTIVITY_SESSION("CompletedActivitySession");

    /**
     * The lookup is case-sensitive and exact: "lowbattery" returns null, not LOW_BATTERY.
     */
    companion object {
        /**
         * get [NotificationType] from portable name string. Return null if not found
         */
        fun fromPortableName(portableName: String): NotificationType? {
            // A linear scan over the five entries; the first match wins if two portable names were
            // ever equal.
            for (type in values()) {
                if (type.portableName == portableName) {
                    return type
                }
            }

            // Callers must handle null for any string that is not a current portable name.
            return null
        }
    }
}
