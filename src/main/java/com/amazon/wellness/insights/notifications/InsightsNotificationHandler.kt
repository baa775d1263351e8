package com.amazon.wellness.insights.notifications

/**
 * Handles the notifications of one insights rule.
 */
interface InsightsNotificationHandler {
    suspend fun handle(notifications: Set<InsightsNotification>): HandlerResult
}
