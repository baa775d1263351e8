/*
 * Builds the activity landing page notification: the caller's id, title and body are sent on the
 * default channel with a fixed deep link to the activity page.
 */
package com.amazon.wellness.insights.notifications

import com.amazon.wellness.platform.notifications.AxleNotificationChannel
import com.amazon.wellness.platform.notifications.NotificationData

class AxleNotificationsFactory : NotificationsFactory {

    override fun createActivityLandingPageNotification(id: Int, title: String, body: String) = NotificationData(
            id = id,
            title = title,
            body = body,
            notificationChannel = AxleNotificationChannel.Default,
            deepLinkingUri = "com.amazon.wellness://view/main/Domain/ActivityDeepLinkingWrapperPage",
    )

}
