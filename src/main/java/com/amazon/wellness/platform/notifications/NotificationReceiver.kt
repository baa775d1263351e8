/*
 * Turns broadcasts into either a posted notification or a logged dismissal, and records metrics
 * for each broadcast. The companion builders create explicit intents aimed at this receiver,
 * tagged with an action string from NotificationReceiverAction and carrying the extras that the
 * handlers later read back, so the extra keys at the bottom must match between builder and
 * handler. onReceive picks a branch from the intent action, runs it, and records one metric event
 * with a success rate and the elapsed time. The dismissal branch also records a separate metric
 * event of its own.
 */
package com.amazon.wellness.platform.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.analytics.AxleAnalytics
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.notifications.NotificationReceiverAction.CANCELLED
import com.amazon.wellness.platform.notifications.NotificationReceiverAction.SCHEDULED

import java.util.Date

/**
 * Broadcast receiver for processing schedule/delete [Intent] and outputting [Notification].
 */
internal class NotificationReceiver constructor(
    private val serviceMetrics: (Context) -> ServiceMetrics = { context ->
        context.createServiceMetrics(
            serviceName = "NotificationReceiver"
        )
    },
    private val analytics: Analytics = AxleAnalytics(),
    private val notificationManager: (Context) -> NotificationManager = { context ->
        context.getSystemService(NotificationManager::class.java)!!
    }
) : BroadcastReceiver() {

    // A null context or intent is logged and ignored, with no metric recorded. Otherwise one
    // onReceive metric event is created up front, so the success path and the failure path both
    // write to the same event.
    override fun onReceive(context: Context?, intent: Intent?) {
        AxleLog.debug(LOG_TAG, "Starting BroadcastReceiver NotificationReceiver.onReceive")
        if (context == null || intent == null) {
            AxleLog.warn(
                LOG_TAG,
                "Context: $context or intent: $intent cannot be null for BroadcastReceiver"
            )
            return
        }

        val serviceMetrics = serviceMetrics.invoke(context)
        val metrics = serviceMetrics.metrics
        val event = metrics.createMetricEvent(serviceMetrics.serviceName, "onReceive")
        // Wall-clock start time in milliseconds; the Time timer is the difference at the end, e.g.
        // a start of 1000 and an end of 1250 records 250.
        val time = Date().time
        var didProcessSuccessfully = false

        try {
            // Any action other than the cancelled action string, including a null action, falls
            // through to SCHEDULED.
            when (getActionFromIntent(intent)) {
                CANCELLED -> processNotificationDismissedEvent(intent, serviceMetrics)
                SCHEDULED -> getAndSendNotification(context, intent)
            }

            didProcessSuccessfully = true
        } catch (t: Throwable) {
            // Failure counters name the exception class. For example, the require in
            // getAndSendNotification throws IllegalArgumentException, which gives SuccessRate 0,
            // Error.IllegalArgumentException 1 and SuccessRate.Error.IllegalArgumentException 1.
            // The throwable is then rethrown, so the broadcast still fails.
            val exceptionMetricCounter = "Error.${t.javaClass.simpleName}"
            event.addCounter(SUCCESS_RATE_METRIC, 0.0)
            event.addCounter(exceptionMetricCounter, 1.0)
            event.addCounter("$SUCCESS_RATE_METRIC.$exceptionMetricCounter", 1.0)

            throw t
        } finally {
            // The nested try/finally makes recordMetric run even if adding the success counter or
            // the timer throws.
            try {
                // Failure counters are already added in the catch block
                if (didProcessSuccessfully) {
                    event.addCounter(SUCCESS_RATE_METRIC, 1.0)
                }
                event.addTimer(TIME_METRIC, Date().time - time)
            } finally {
                metrics.recordMetric(event, null)
            }
        }
    }

    // Logs a DISMISS analytics event built from the parcelled NotificationMetadata and records its
    // own success metric. A missing extras bundle, a missing key or a null parcel returns early
    // without throwing, so onReceive still counts the broadcast as a success while this event
    // records SuccessRate 0.
    private fun processNotificationDismissedEvent(
        intent: Intent,
        serviceMetrics: ServiceMetrics
    ) {
        var didProcessSuccessfully = false

        try {
            val extras = intent.extras
            if (extras == null || !extras.containsKey(NOTIFICATION_METADATA_KEY)) {
                return
            }

            val notificationMetadata = extras.getParcelable<NotificationMetadata>(NOTIFICATION_METADATA_KEY)
                ?: return

            // notification event attributes in addition to notificationMetadata
            val additionalEventAttributes = mapOf(
                "eventAction" to NOTIFICATION_ANALYTICS_DISMISS_ACTION
            )

            // Map addition lets the eventAction entry override any key of the same name coming
            // from the metadata map.
            val notificationAttributes = notificationMetadata.toMap() + additionalEventAttributes

            analytics.logEvent(NOTIFICATION_ANALYTICS_EVENT_NAME, notificationAttributes, mapOf())

            didProcessSuccessfully = true
            AxleLog.debug(LOG_TAG,
                "Logged analytic for processNotificationDismissedEvent with attributes $notificationAttributes")
        } finally {
            val metrics = serviceMetrics.metrics
            val event = metrics.createMetricEvent(
                serviceMetrics.serviceName, NOTIFICATION_DISMISSED_PROCESSED_METRIC
            )
            try {
                event.addCounter(SUCCESS_RATE_METRIC, if (didProcessSuccessfully) 1.0 else 0.0)
            } finally {
                metrics.recordMetric(event, null)
            }
        }
    }

    private fun getAndSendNotification(
        context: Context,
        intent: Intent
    ) {
        val notification = intent.getParcelableExtra<Notification>(EXTRA_KEY_NOTIFICATION)
        // When the id extra is absent, require throws IllegalArgumentException, and onReceive
        // counts that as a failure.
        require (intent.hasExtra(EXTRA_KEY_NOTIFICATION_ID)) {
            "Notification is missing required field: $EXTRA_KEY_NOTIFICATION_ID" }

        val notificationId = intent.getIntExtra(EXTRA_KEY_NOTIFICATION_ID, 0)
        // Posting with an id that is already showing replaces that notification.
        notificationManager.invoke(context).notify(notificationId, notification)
    }

    private fun getActionFromIntent(intent: Intent): NotificationReceiverAction {
        AxleLog.debug(LOG_TAG, "Parsing action ${intent.action} from intent for NotificationReceiverAction")
        return if (intent.action == CANCELLED.action) {
            CANCELLED
        } else {
            SCHEDULED
        }
    }

    companion object {

        /**
         * Builds the explicit intent for the SCHEDULED branch; its id and notification extras are
         * what getAndSendNotification reads.
         */
        fun buildScheduledNotificationIntent(
            context: Context,
            notificationId: Int,
            notification: Notification
        ): Intent {
            return Intent(context, NotificationReceiver::class.java).apply {
                putExtra(EXTRA_KEY_NOTIFICATION_ID, notificationId)
                putExtra(EXTRA_KEY_NOTIFICATION, notification)
                action = SCHEDULED.action
            }
        }

        /**
         * Builds the intent for the cancelled branch; the metadata parcel is what
         * processNotificationDismissedEvent reads back to log the dismissal.
         */
        fun buildNotificationDeleteIntent(context: Context, notificationData: NotificationData): Intent {
            return Intent(context, NotificationReceiver::class.java).apply {
                // Put all of notification metadata to do analytics logging
                putExtra(NOTIFICATION_METADATA_KEY, notificationData.metadata)

                action = CANCELLED.action
            }
        }
    }
}

private const val LOG_TAG = "NotificationReceiver"

private const val TIME_METRIC = "Time"

private const val SUCCESS_RATE_METRIC = "SuccessRate"

private const val NOTIFICATION_DISMISSED_PROCESSED_METRIC = "NotificationDismissedProcessed"

private const val EXTRA_KEY_NOTIFICATION = "notification"

private const val EXTRA_KEY_NOTIFICATION_ID = "notification_id"

private const val NOTIFICATION_METADATA_KEY = "notificationMetadata"

private const val NOTIFICATION_ANALYTICS_EVENT_NAME = "NOTIFICATION"

private const val NOTIFICATION_ANALYTICS_DISMISS_ACTION = "DISMISS"
