/*
 * Outcomes of handling notifications; only the sent and expired cases carry a timestamp (event
 * time and expiry time).
 */
package com.amazon.wellness.insights.notifications

sealed class HandlerResult {
    object SettingDisabled : HandlerResult()
    object IllegalNumberOfNotifications : HandlerResult()
    object NotificationAlreadySent : HandlerResult()
    class NotificationSent(val eventTime: Long) : HandlerResult()
    class NotificationExpired(val expiryTime: Long) : HandlerResult()
}
