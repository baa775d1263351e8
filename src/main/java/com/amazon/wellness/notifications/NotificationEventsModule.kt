/*
 * Records what happens when a user opens a notification. It reads a NotificationMetadata
 * parcelable from the click intent's extras and logs an OPEN analytics event built from the
 * metadata's attributes. It then records a success-rate metric with Count 1.0 when the event was
 * logged and 0.0 otherwise. Missing extras, a missing metadata key and a null parcelable each
 * record 0.0 and return early. If logging throws, the metric is still recorded and the exception
 * then propagates to the caller.
 */
package com.amazon.wellness.notifications

import android.content.Intent
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.analytics.AxleAnalytics
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.notifications.NotificationMetadata

private const val TAG = "NotificationEvents"

private const val NOTIFICATION_METADATA_KEY = "notificationMetadata"

private const val NOTIFICATION_ANALYTICS_OPEN_ACTION = "OPEN"
private const val NOTIFICATION_ANALYTICS_EVENT_NAME = "NOTIFICATION"

private const val METRICS_SERVICE_NAME = "NotificationManager"
private const val NOTIFICATION_CLICKED_ANALYTICS_EVENT_SUCCESS_RATE =
    "notificationClickedAnalyticsEmittedSuccessRate"

fun processNotificationClickEvent(intent: Intent?, metrics: Metrics) {
    val bundle = intent?.extras
    // A null intent and an intent without extras both end up here.
    if (bundle == null) {
        val event: MetricEvent = metrics.createMetricEvent(
            METRICS_SERVICE_NAME,
            NOTIFICATION_CLICKED_ANALYTICS_EVENT_SUCCESS_RATE
        )
        try {
            event.addCounter("Count", 0.0)
        } finally {
            metrics.recordMetric(event, null)
        }
        return
    }

    if (!bundle.containsKey(NOTIFICATION_METADATA_KEY)) {
        val event: MetricEvent = metrics.createMetricEvent(
            METRICS_SERVICE_NAME,
            NOTIFICATION_CLICKED_ANALYTICS_EVENT_SUCCESS_RATE
        )
        try {
            event.addCounter("Count", 0.0)
        } finally {
            metrics.recordMetric(event, null)
        }
        return
    }

    // The key can be present and this can still return null, for example when the stored value is
    // null, so a separate 0.0 branch follows.
    val metadata = bundle.getParcelable<NotificationMetadata>(NOTIFICATION_METADATA_KEY)
    if (metadata == null) {
        val event: MetricEvent = metrics.createMetricEvent(
            METRICS_SERVICE_NAME,
            NOTIFICATION_CLICKED_ANALYTICS_EVENT_SUCCESS_RATE
        )
        try {
            event.addCounter("Count", 0.0)
        } finally {
            metrics.recordMetric(event, null)
        }
        return
    }

    // The success metric is recorded in every case; a failure is rethrown afterwards.
    var logEventEmitted = false
    try {
        val analytics: Analytics = AxleAnalytics()
        // Map plus lets the right side win, so an eventAction entry already in the metadata map is
        // replaced by OPEN.
        val attributes = metadata.toMap() + mapOf(
            "eventAction" to NOTIFICATION_ANALYTICS_OPEN_ACTION
        )

        analytics.logEvent(NOTIFICATION_ANALYTICS_EVENT_NAME, attributes, emptyMap())
        // The flag is set only after logEvent returns. If logEvent throws, 0.0 is recorded, but a
        // failure in the debug log below still counts as 1.0.
        logEventEmitted = true

        AxleLog.debug(
            TAG,
            "Logged analytic for processNotificationClickEvent with eventName attributes $attributes"
        )
    } finally {
        val event: MetricEvent = metrics.createMetricEvent(
            METRICS_SERVICE_NAME,
            NOTIFICATION_CLICKED_ANALYTICS_EVENT_SUCCESS_RATE
        )
        try {
            event.addCounter("Count", if (logEventEmitted) 1.0 else 0.0)
        } finally {
            // This sits in a finally block, so the metric event is recorded even if addCounter
            // throws.
            metrics.recordMetric(event, null)
        }
    }
}
