package com.amazon.wellness.deviceinfo

/**
 * Unknown is separate from Disabled, so an unread setting can be told apart from one the user
 * turned off.
 */
sealed class BatteryNotificationSetting {
    object Unknown : BatteryNotificationSetting()

    /**
     * An empty threshold list means no low-battery notifications are sent.
     */
    class Enabled(
        // If user enabled full battery notification
        val notifyWhenFull: Boolean,

        // A list of battery level(percentage) where notification(s) to be delivered
        val notifyOnBelowThresholds: List<Double>,
    ) : BatteryNotificationSetting()

    object Disabled : BatteryNotificationSetting()
}
