/*
 * Turns each attention signal into an effect the user sees. When attention is required, it builds
 * the title and body, sends a notification with a fixed id through the helper provider, and
 * records analytics and the latency since the signal's timestamp. When attention is not required,
 * it cancels that same id through the system NotificationManager. Every signal passes through
 * instrumentUserNotification, which wraps the work in one "MaybeNotifyUser" metric event tagged
 * with trace, firmware and app version. That wrapper always finishes by writing one counter per
 * Outcome, set to 1 only for the outcome reached, and it records any Exception on the event before
 * rethrowing it.
 */
package com.amazon.wellness.connectivity.deviceinfo

import android.app.NotificationManager
import android.content.Context
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.R
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.fitnessData.IngestionMetadata
import com.amazon.wellness.connectivity.listeners.ControlNotificationsListener
import com.amazon.wellness.connectivity.listeners.DeviceAttentionRequired
import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.notifications.AxleNotificationChannel
import com.amazon.wellness.platform.notifications.NotificationData
import com.amazon.wellness.platform.notifications.NotificationsHelper
import com.amazon.wellness.platform.notifications.NotificationsShared

/**
 * Consumes [DeviceAttentionRequired] signals and posts or dismisses a system notification
 * asking the user to attend to the device.
 */
class DeviceAttentionRequiredUserNotificationPublisher(
    metrics: Metrics,
    private val analytics: Analytics,
    logger: Logger,
    private val buildInfo: BuildInfo,
    private val notificationHelperProvider: suspend () -> NotificationsHelper,
    private val notificationGenerator: () -> NotificationContent,
    private val notificationManager: NotificationManager?,
    private val timestampSupplier: () -> Long = { System.currentTimeMillis() }
) : ControlNotificationsListener {

    // Reads the title and body from string resources and gets the NotificationManager from the
    // context; that lookup can give null, which the dismiss path handles.
    constructor(
        context: Context,
        metrics: Metrics,
        analytics: Analytics,
        logger: Logger,
        buildInfo: BuildInfo
    ) : this(
        metrics,
        analytics,
        logger,
        buildInfo,
        { NotificationsShared.notificationsHelper.await() },
        {
            // The generator runs again for each notification, so the strings are read from the
            // context at send time, not once at construction.
            NotificationContent(
                context.getString(R.string.attention_required_notification_title),
                context.getString(R.string.attention_required_notification_text)
            )
        },
        context.getSystemService(NotificationManager::class.java)
    )

    private val logger: PlainLogger = ScopedLogger(logger, "DeviceAttentionRequired", "NotificationPublisher")
    private val metrics = ServiceMetrics(metrics, "DeviceAttentionRequired")

    override suspend fun onNotification(
        ingestionMetadata: IngestionMetadata,
        notification: DeviceAttentionRequired
    ) {
        // The block's returned Outcome is what the wrapper counts; if the block throws, the
        // outcome stays FAILED.
        instrumentUserNotification(ingestionMetadata, notification) { attempt ->
            when (notification) {
                is DeviceAttentionRequired.AttentionIsRequired -> {
                    logger.info("User attention is required, informing the user through a push notification.")
                    val notificationContent = notificationGenerator()
                    val notificationData = NotificationData(
                        R.id.notification_uid_attention_required,
                        notificationContent.title,
                        notificationContent.body,
                        AxleNotificationChannel.Default
                    )
                    // The provider is a suspend function, so this send may suspend until the
                    // helper is available; the default provider awaits the shared helper on every
                    // call.
                    notificationHelperProvider().sendNotification(notificationData)
                    Outcome.EMITTED
                }

                is DeviceAttentionRequired.AttentionIsNotRequired -> {
                    logger.debug("User attention is not required, attempting to dismiss any active notifications.")
                    if (notificationManager != null) {
                        // This cancels the same id used when posting in the other branch; cancel
                        // returns nothing, so NOTHING_TO_DO is reported whether or not a
                        // notification was showing.
                        notificationManager.cancel(R.id.notification_uid_attention_required)
                        Outcome.NOTHING_TO_DO
                    } else {
                        logger.error("Unable to dismiss active notifications because NotificationManager is unavailable.")
                        Outcome.NOTIFICATION_MANAGER_ABSENT
                    }
                }
            }
        }
    }

    private suspend inline fun instrumentUserNotification(
        ingestionMetadata: IngestionMetadata,
        notification: DeviceAttentionRequired,
        block: (MetricEvent) -> Outcome
    ) {
        metrics.instrument("MaybeNotifyUser") { metricEvent ->
            metricEvent.addString("TraceId", ingestionMetadata.traceId)
            metricEvent.addString("FirmwareVersion", ingestionMetadata.accessoryFirmwareVersion)
            metricEvent.addString("AppVersion", buildInfo.versionName)
            // The serial number goes on the metric event only for builds that are not store
            // builds.
            if (!buildInfo.isStoreBuild) {
                metricEvent.addString("deviceDSN", ingestionMetadata.accessorySerialNumber)
            }

            // Starting at FAILED means the finally block still counts a failure when the block
            // throws before returning.
            var outcome = Outcome.FAILED
            try {
                outcome = block(metricEvent)

                // Latency is only measured for an emitted AttentionIsRequired signal. For example,
                // a signal stamped 1000 ms and a current time of 1250 ms give 250 ms; a signal
                // stamped in the future would give a negative value, which is clamped to 0.
                if (outcome == Outcome.EMITTED && notification is DeviceAttentionRequired.AttentionIsRequired) {
                    val exclusionToNotifyLatency = timestampSupplier() - notification.timestampMs
                    metricEvent.addTimer(
                        "ExclusionToNotifyLatency",
                        exclusionToNotifyLatency.coerceAtLeast(0L)
                    )
                    // Analytics run inside the try after the outcome is already EMITTED, so a
                    // failure here adds error fields but the event still counts EMITTED.
                    recordAnalytics(ingestionMetadata)
                }
            } catch (e: Exception) {
                // simpleName is null for anonymous classes, so those are reported as "Unknown".
                val errorType = e::class.simpleName ?: "Unknown"
                metricEvent.addCounter("Error.$errorType", 1.0)
                metricEvent.addString("Error", errorType)
                e.cause?.let { cause ->
                    metricEvent.addString("ErrorReason", cause::class.simpleName ?: "Unknown")
                }
                // Rethrowing passes the failure to the caller; the finally block still writes the
                // outcome counters as the exception leaves.
                throw e
            } finally {
                // Every Outcome gets a counter on every event, 1.0 for the reached outcome and 0.0
                // for the rest, so totals across events give a count per outcome.
                for (result in Outcome.values()) {
                    metricEvent.addCounter(result.counter, if (result == outcome) 1.0 else 0.0)
                }
            }
        }
    }

    /**
     * Runs [block] with a metric event for [methodName] and records the event afterwards, with
     * whatever the block added to it.
     */
    private inline fun <T> ServiceMetrics.instrument(methodName: String, block: (MetricEvent) -> T): T =
        event(methodName, block)

    // Logs one fixed "notification_event" with the current time; a null firmware version or serial
    // number is sent as an empty string.
    internal suspend fun recordAnalytics(ingestionMetadata: IngestionMetadata) {
        analytics.logEventSuspend(
            "notification_event",
            mapOf(
                "Timestamp" to timestampSupplier().toString(),
                "FirmwareVersion" to ingestionMetadata.accessoryFirmwareVersion.orEmpty(),
                "AppVersion" to buildInfo.versionName,
                "deviceDSN" to ingestionMetadata.accessorySerialNumber.orEmpty(),
                "notificationType" to "SYSTEM",
                "notificationAction" to "INSTANT_SENT",
                "notificationDomain" to "Platform",
                "notificationCategory" to "attention-required"
            ),
            mapOf()
        )
    }
}

private const val SUB_TAG = "NotificationPublisher"

/**
 * Notification ID for system notifications sent to the user for devices requiring more attention.
 */
private const val ATTENTION_REQUIRED_NOTIFICATION_ID = 5595148
