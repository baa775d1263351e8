/*
 * Turns battery events into user notifications. Each notification is built from string resources,
 * sent through a NotificationsHelper obtained by awaiting a Deferred, and then logged as an
 * analytics event. Both kinds use notification id 0, so they share one id. The low-battery text
 * and analytics category carry the crossed threshold as a whole percentage.
 */
package com.amazon.wellness.deviceinfo

import android.content.Context
import com.amazon.wellness.R
import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.analytics.AxleAnalytics
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.notifications.AxleNotificationChannel
import com.amazon.wellness.platform.notifications.NotificationData
import com.amazon.wellness.platform.notifications.NotificationsHelper
import com.amazon.wellness.platform.notifications.NotificationsShared
import kotlinx.coroutines.Deferred

class DefaultBatteryNotificationPublisher(
    val context: Context,
    val analytics: Analytics = AxleAnalytics(),
    val notificationsHelper: Deferred<NotificationsHelper> = NotificationsShared.notificationsHelper
) : BatteryNotificationPublisher {

    override suspend fun publishLowBatteryNotification(currentBatteryInfo: BatteryInfo, threshold: Double) {
        // Converts the fraction to a whole percentage, truncating rather than rounding. For
        // example, 0.15 gives 15, but 0.29 times 100 is 28.999999999999996 in floating point and
        // gives 28.
        val batteryPercentage = (threshold * 100).toInt()

        AxleLog.info(
            "BatteryNotificatnHndler",
            "Publishing a notification for breaching battery level: $batteryPercentage"
        )

        val notification = NotificationData(
            // Battery notifications always use the same id.
            id = 0,
            title = context.getString(R.string.low_battery_notification_title),
            body = context.getString(R.string.low_battery_notification_body, batteryPercentage),
            notificationChannel = AxleNotificationChannel.Default,
        )

        // Suspends until the helper is available, so nothing is sent before it exists.
        val notificationHelper = notificationsHelper.await()
        notificationHelper.sendNotification(notification)

        // The category embeds the percentage, for example "low-battery-15", so each threshold is
        // logged separately.
        analytics.logEvent(
            eventName = "notification_event",
            attributes = mapOf(
                "notificationType" to "SYSTEM",
                "notificationAction" to "INSTANT_SENT",
                "notificationDomain" to "Platform",
                "notificationCategory" to "low-battery-$batteryPercentage"
            ),
            emptyMap()
        )
    }

    override suspend fun publishFullBatteryNotification() {
        AxleLog.info("BatteryNotificatnHndler", "Publishing a notification for reaching full battery")

        val notification = NotificationData(
            // Battery notifications always use the same id.
            id = 0,
            title = context.getString(R.string.battery_charged_notification_title),
            body = context.getString(R.string.battery_charged_notification_body),
            notificationChannel = AxleNotificationChannel.Default,
        )

        // As in the low-battery path, sending waits for the Deferred helper to complete.
        val notificationHelper = notificationsHelper.await()
        notificationHelper.sendNotification(notification)

        // Uses a fixed category, "battery-charged", because the full notification carries no
        // threshold.
        analytics.logEvent(
            eventName = "notification_event",
            attributes = mapOf(
                "notificationType" to "SYSTEM",
                "notificationAction" to "INSTANT_SENT",
                "notificationDomain" to "Platform",
                "notificationCategory" to "battery-charged"
            ),
            emptyMap()
        )
    }
}
