package com.amazon.wellness.platform.notifications

/**
 * Helper interface for creating and sending local notifications.
 */
interface NotificationsHelper {
    /**
     * Schedule a local notification with the [notificationData] provided. This notification will be
     * delivered at [scheduledDateTimeEpochMs].
     */
    fun scheduleLocalNotification(notificationData: NotificationData, scheduledDateTimeEpochMs: Long)

    /**
     * Send a notification with the provided [notificationData].
     */
    fun sendNotification(notificationData: NotificationData)

    /**
     * Delete the scheduled notification if the same notificationData & scheduledDateTimeEpochMs is provided
     */
    fun deleteScheduledNotification(notificationData: NotificationData, scheduledDateTimeEpochMs: Long)

    /**
     * Create the given notification [channel].
     */
    fun createNotificationChannel(channel: AxleNotificationChannel)
}
