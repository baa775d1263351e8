/*
 * Shows notifications right away or schedules them through AlarmManager, building each one from
 * NotificationData. Both paths share buildNotification for the look and createActivityIntent for
 * the tap target. Both use the data's id as the request code of their PendingIntents, so a later
 * call with the same id replaces or finds the earlier one. Scheduling wraps a prebuilt
 * Notification in a broadcast to NotificationReceiver, and deleting rebuilds that same
 * PendingIntent to cancel it. On Android O and later, createNotificationChannel must run for a
 * channel before notifications posted on it are shown.
 */
package com.amazon.wellness.platform.notifications

import android.app.AlarmManager
import android.app.AlarmManager.RTC_WAKEUP
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_CANCEL_CURRENT
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.ContextCompat

import com.amazon.wellness.platform.R
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate

internal class AxleNotificationsHelper(
    private val context: Context,
    private val activityIntentFactory: () -> Intent,
) : NotificationsHelper {

    /**
     * Resolved on first use; the !! throws here if the service is unavailable instead of passing a
     * null along.
     */
    private val notificationManager by lazy { context.getSystemService(NotificationManager::class.java)!! }
    private val alarmManager by lazy { context.getSystemService(AlarmManager::class.java)!! }
    private val defaultNotificationColor by lazy {
        ContextCompat.getColor(
            context,
            R.color.wellness_service_notification_icon_color,
        )
    }

    /**
     * Metrics under the LocalNotifications name, created only once a notification is first sent or
     * scheduled.
     */
    private val metrics by lazy {
        createServiceMetrics(
            context,
            "LocalNotifications",
            MetricOptions(false, false, emptySet(), true),
        )
    }

    override fun createNotificationChannel(channel: AxleNotificationChannel) {
        // Channels exist only from API 26; below that buildNotification uses no channel id, so
        // there is nothing to register.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val notificationChannel = NotificationChannel(
            channel.id,
            channel.name,
            channel.importance,
        )
        notificationChannel.description = channel.description
        // Registering an id that already exists is allowed by Android and only updates name and
        // description, so repeated calls don't create duplicate channels.
        notificationChannel.setShowBadge(false)
        notificationManager.createNotificationChannel(notificationChannel)
    }


    override fun sendNotification(notificationData: NotificationData) {
        val activityIntent = createActivityIntent(notificationData)
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent with the same id,
        // so re-sending an id carries the new metadata.
        val activityPendingIntent = PendingIntent.getActivity(
            context,
            notificationData.id,
            activityIntent,
            PENDING_INTENT_FLAG_MUTABLE or FLAG_UPDATE_CURRENT,
        )

        // Create a delete Intent.
        val deleteIntent: Intent = NotificationReceiver
            .buildNotificationDeleteIntent(context, notificationData)
        // FLAG_CANCEL_CURRENT drops any older delete PendingIntent for this id, so one handed out
        // with an earlier notification stops working.
        val deletePendingIntent =
            PendingIntent.getBroadcast(context,
                notificationData.id,
                deleteIntent,
                FLAG_CANCEL_CURRENT or FLAG_IMMUTABLE)

        val notification: Notification = buildNotification(notificationData)
            .setContentIntent(activityPendingIntent)
            .setDeleteIntent(deletePendingIntent)
            .build()

        // A counter keyed by the title with value 1.0 is recorded before posting; notify with an
        // id that is already showing replaces that notification.
        metrics.decorate("sendInstantNotification") {
            metrics.withMetricEvent("sendInstantNotification") {
                addCounter(notificationData.title, 1.0)
            }

            notificationManager.notify(notificationData.id, notification)
        }
    }

    override fun scheduleLocalNotification(
        notificationData: NotificationData,
        scheduledDateTimeEpochMs: Long
    ) {
        // The Notification is built now and carried inside the broadcast, so its content is fixed
        // at scheduling time.
        val pendingIntent = buildNotificationPendingIntent(notificationData, scheduledDateTimeEpochMs)

        metrics.decorate("scheduleNotification") {
            metrics.withMetricEvent("scheduleNotification") {
                addCounter(notificationData.title, 1.0)
            }
            // RTC_WAKEUP takes wall-clock epoch millis and wakes the device; set is inexact from
            // API 19, so delivery can come later. Scheduling the same id again replaces the
            // earlier alarm because the PendingIntent matches.
            alarmManager.set(RTC_WAKEUP, scheduledDateTimeEpochMs, pendingIntent)
        }
    }

    override fun deleteScheduledNotification(
        notificationData: NotificationData,
        scheduledDateTimeEpochMs: Long
    ) {
        // Cancelling needs a PendingIntent equal to the scheduled one; rebuilding from the same id
        // gives that, as Android matches on request code and intent, not extras.
        val pendingIntent = buildNotificationPendingIntent(notificationData, scheduledDateTimeEpochMs)

        alarmManager.cancel(pendingIntent)
        // Also cancels the PendingIntent itself, so it can no longer be fired by anything holding
        // it.
        pendingIntent.cancel()
    }

    private fun buildNotificationPendingIntent(
        notificationData: NotificationData,
        scheduledDateTimeEpochMs: Long
    ): PendingIntent {
        val intent: Intent = createActivityIntent(notificationData)

        val notificationId = notificationData.id
        val activityPendingIntent = PendingIntent.getActivity(context,
            notificationId,
            intent,
            PENDING_INTENT_FLAG_MUTABLE or FLAG_UPDATE_CURRENT)

        // setWhen makes the shown timestamp the scheduled time, not the moment this builder runs.
        val notification = buildNotification(notificationData)
            .setWhen(scheduledDateTimeEpochMs)
            .setContentIntent(activityPendingIntent)
            .build()

        val notificationReceiverIntent: Intent = NotificationReceiver
            .buildScheduledNotificationIntent(context, notificationId, notification)
        return PendingIntent.getBroadcast(
            context,
            notificationId,
            notificationReceiverIntent,
            PENDING_INTENT_FLAG_MUTABLE or FLAG_UPDATE_CURRENT,
        )
    }

    private fun buildNotification(notificationData: NotificationData): Notification.Builder {
        // From O the builder takes the channel id from the data; the older constructor has no
        // channel.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, notificationData.notificationChannel.id)
        } else Notification.Builder(context)

        return builder
            .setContentTitle(notificationData.title)
            .setContentText(notificationData.body)
            .setStyle(Notification.BigTextStyle().bigText(notificationData.body))
            .setSmallIcon(R.drawable.wellness_service_notification_icon)
            .setColor(defaultNotificationColor)
            .setAutoCancel(true)
            .setShowWhen(true)
    }

    private fun createActivityIntent(notificationData: NotificationData): Intent =
        activityIntentFactory().apply {
            // Pinned to this app's package, so only its own components resolve the intent.
            setPackage(context.packageName)
            action = Intent.ACTION_VIEW

            // A deep link becomes the intent data, which does count in PendingIntent matching, so
            // the same id with different links yields separate PendingIntents.
            notificationData.deepLinkingUri?.let { data = Uri.parse(it) }

            putExtra(
                NOTIFICATION_METADATA_KEY,
                notificationData.metadata,
            )
        }

    companion object {
        internal val PENDING_INTENT_FLAG_MUTABLE = PendingIntent.FLAG_MUTABLE
    }
}

/**
 * Extra key for metadata on the activity intent; code reading the launch intent must use the same
 * key.
 */
private const val NOTIFICATION_METADATA_KEY = "notificationMetadata"
