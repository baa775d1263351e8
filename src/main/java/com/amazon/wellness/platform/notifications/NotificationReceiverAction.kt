package com.amazon.wellness.platform.notifications

/**
 * Type of notification states for use by local notification framework
 */
enum class NotificationReceiverAction(val action: String) {
    /**
     * These strings are matched against Intent.action, so changing one breaks intents already
     * handed to the system.
     */
    SCHEDULED("notification_scheduled"),
    CANCELLED("notification_cancelled")
}
