/*
 * Input for showing or scheduling one notification; its id also keys the notification's
 * PendingIntents.
 */
package com.amazon.wellness.platform.notifications

data class NotificationData(
    val id: Int,
    val title: String,
    val body: String,
    val notificationChannel: AxleNotificationChannel,
    val deepLinkingUri: String? = null,
    val metadata: NotificationMetadata? = null,
)
