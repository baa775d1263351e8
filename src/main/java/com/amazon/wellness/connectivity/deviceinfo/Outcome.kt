package com.amazon.wellness.connectivity.deviceinfo

/**
 * Represents the outcome with regard to notifying the user.
 */
internal enum class Outcome(
    val counter: String
) {
    /**
     * Each outcome emits the counter it carries, so two outcomes that share a counter could not be
     * told apart.
     */
    EMITTED(NotificationMetrics.Counters.EMITTED),
    NOTHING_TO_DO(NotificationMetrics.Counters.NO_OP),
    NOTIFICATION_MANAGER_ABSENT(NotificationMetrics.Counters.NO_NOTIFICATION_MANAGER),
    FAILED(NotificationMetrics.Counters.FAILED)
}
