/*
 * Contract for building platform notification data for the activity landing page from an ID, title
 * and body.
 */
package com.amazon.wellness.insights.notifications

import com.amazon.wellness.platform.notifications.NotificationData

interface NotificationsFactory {
    fun createActivityLandingPageNotification(id: Int, title: String, body: String): NotificationData
}
