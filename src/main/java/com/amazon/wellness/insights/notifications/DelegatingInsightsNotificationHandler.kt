package com.amazon.wellness.insights.notifications

import com.amazon.wellness.insights.notifications.rulehandlers.SedentaryTimeNotificationHandler
import com.amazon.wellness.insights.notifications.rulehandlers.TimeProvider
import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.Date
import com.amazon.wellness.insights.createInsightsLogger

/**
 * Routes notifications for insights to the correct handler based on
 * rule id. For new notifications, implement a new notification handler if necessary and add to
 * [handle] as a new switch case.
 *
 * For each handler, [DelegatingInsightsNotificationHandler] will automatically emit the following metrics:
 *
 * "SettingDisabled" - Raised if [HandlerResult.SettingDisabled] was the handler result, 1/0 otherwise
 * "IllegalNumberOfNotifications" - Raised if [HandlerResult.IllegalNumberOfNotifications] was the handler result, 1/0 otherwise
 * "NotificationAlreadySent" - Raised if [HandlerResult.NotificationAlreadySent] was the handler result, 1/0 otherwise
 * "NotificationExpired" - Raised if [HandlerResult.NotificationExpired] was the handler result, 1/0 otherwise
 * "NotificationSent" - Raised if [HandlerResult.NotificationSent] was the handler result, 1/0 otherwise
 * "SuccessRate" - Raised 1 if handling succeeded (no exceptions thrown), 0 otherwise
 * "Error.<ExceptionName>" - Raised 1 if an exception was thrown
 * "SuccessRate.Error.<ExceptionName>" - Raised 1 if an exception was thrown
 */

class DelegatingInsightsNotificationHandler(
    private val sedentaryTimeNotificationHandler: SedentaryTimeNotificationHandler,
    private val timeProvider: TimeProvider,
    private val analytics: Analytics,
    metricsFactory: (String) -> ServiceMetrics
) {
    private val metrics = metricsFactory("DelegatingInsightsNotificationHandler")
    suspend fun handle(notifications: Set<InsightsNotification>) {
        // Splits the input by rule, and each rule's subset goes to its handler in a single call.
        // An empty input emits nothing, not even the missingHandler marker.
        val notificationsByHandler =
            notifications.groupBy { it.ruleId }.mapValues { it.value.toSet() }
        notificationsByHandler.forEach { (ruleId, set) ->
            when (ruleId) {
                "SEDENTARY_TIME_REMAINING_LOW" -> {
                    withMetrics(ruleId, set) {
                        sedentaryTimeNotificationHandler.handle(it)
                    }
                }
                else -> {
                    log.d("No registered handler for rule $ruleId")
                    // Unknown rules are counted and skipped. They never throw, so the remaining
                    // rules are still handled.
                    emitCount("missingHandler", 1)
                }
            }
        }
    }

    @Suppress("LongMethod") // Long but streamlined
    private suspend fun withMetrics(
        ruleId: String,
        notifications: Set<InsightsNotification>,
        block: suspend (Set<InsightsNotification>) -> HandlerResult,
    ) {
        // A marker value to indicate that a handler was found for this rule
        emitCount("missingHandler", 0)
        log.d("Calling to handle notifications set $notifications")
        // If building the event throws, the method returns before the handler runs. No handler
        // metrics are recorded for that rule and the notifications are never handled.
        val (library, metricEvent) = try {
            val library = metrics.metrics
            val metricEvent = library.createMetricEvent(
                metrics.serviceName, "handle-$ruleId"
            )
            library to metricEvent
        } catch (e: Exception) {
            // Catches errors when building the metric event
            log.e("Failed to handle notification for rule $ruleId", e)
            return
        }

        // Whatever happens beyond this point we want to
        // record metrics
        try {
            val start = Date().time

            // the handler or the result handling could throw and therefore
            // the error code will be raised
            try {
                // Each result counter below is written as 1 or 0 on every call. Each metric
                // therefore reads as a rate per rule, for example 1 sent out of 4 calls gives 0.25
                // for NotificationSent.
                val res = block(notifications)

                // Record a metric based on result of type of result
                metricEvent.addCounter(MetricNames.SETTING_DISABLED, if (res is HandlerResult.SettingDisabled) 1.0 else 0.0)
                metricEvent.addCounter(
                    MetricNames.ILLEGAL_NUMBER_OF_NOTIFICATIONS,
                    if (res is HandlerResult.IllegalNumberOfNotifications) 1.0 else 0.0
                )
                metricEvent.addCounter(
                    MetricNames.NOTIFICATION_ALREADY_SENT,
                    if (res is HandlerResult.NotificationAlreadySent) 1.0 else 0.0
                )
                metricEvent.addCounter(
                    MetricNames.NOTIFICATION_EXPIRED,
                    if (res is HandlerResult.NotificationExpired) 1.0 else 0.0
                )
                // The delay timer is added only for expired results, so it is averaged over
                // expired notifications alone. The same holds for the sent delay below.
                if (res is HandlerResult.NotificationExpired) {
                    metricEvent.addTimer(
                        MetricNames.NOTIFICATION_EXPIRED_DELAY,
                        timeProvider.calculateTimeDifferenceFromNow(res.expiryTime).toDouble()
                    )
                }
                metricEvent.addCounter(MetricNames.NOTIFICATION_SENT, if (res is HandlerResult.NotificationSent) 1.0 else 0.0)
                // Emit notification sent analytics for successful notifications
                if (res is HandlerResult.NotificationSent) {
                    metricEvent.addTimer(
                        MetricNames.NOTIFICATION_SENT_DELAY,
                        timeProvider.calculateTimeDifferenceFromNow(res.eventTime).toDouble()
                    )
                    // Logged before SuccessRate is set. If analytics throws, a sent notification
                    // is still counted as a failure with an error metric.
                    analytics.logEventSuspend(
                        AnalyticsConstants.NOTIFICATION_ANALYTICS_EVENT, mapOf(
                            "notificationType" to AnalyticsConstants.NOTIFICATION_ANALYTICS_TYPE,
                            "notificationAction" to AnalyticsConstants.NOTIFICATION_ANALYTICS_ACTION,
                            "notificationDomain" to AnalyticsConstants.NOTIFICATION_ANALYTICS_DOMAIN,
                            "notificationCategory" to ruleId,
                        ),
                        emptyMap()
                    )
                }

                // No exception was thrown, so this was a success
                metricEvent.addCounter("SuccessRate", 1.0)
            } catch (e: Throwable) {
                // Uses the simple class name, so exceptions with the same name in different
                // packages share one "Error." metric.
                val errorClass = e::class.java.simpleName
                val errorMetricName = "Error.$errorClass"
                // SuccessRate is written as 0 here and 1 on the success path, so every call
                // contributes exactly one sample.
                metricEvent.addCounter("SuccessRate", 0.0)
                metricEvent.addCounter(errorMetricName, 1.0)
                metricEvent.addCounter("SuccessRate.$errorMetricName", 1.0)

                // Rethrown only to reach the finally below, so the metric event is still recorded
                // with the error counters. The outer catch then swallows any Exception. A
                // Throwable that is not an Exception, such as an Error, still escapes to the
                // caller.
                throw e
            } finally {
                // Runs on success and on failure, so "Time" covers the handler call plus analytics
                // logging. It then records the event once. If recording throws, the outer catch
                // logs it.
                metricEvent.addTimer("Time", (Date().time - start).toDouble())
                library.recordMetric(metricEvent, null)
            }
        } catch (e: Exception) {
            // Failures are logged and not propagated to the caller
            log.e("Failed to handle notification for rule $ruleId", e)
        }
    }

    /**
     * Records a separate event under the shared "handle" name rather than the per-rule
     * "handle-<ruleId>". The event is recorded even if adding the counter throws.
     */
    private fun emitCount(metricName: String, count: Int) {
        val library = metrics.metrics
        val metricEvent = library.createMetricEvent(
            metrics.serviceName, "handle"
        )

        try {
            metricEvent.addCounter(metricName, count.toDouble())
        } finally {
            library.recordMetric(metricEvent, null)
        }
    }

    private companion object {
        private object MetricNames {
            const val SETTING_DISABLED = "SettingDisabled"
            const val ILLEGAL_NUMBER_OF_NOTIFICATIONS = "IllegalNumberOfNotifications"
            const val NOTIFICATION_ALREADY_SENT = "NotificationAlreadySent"
            const val NOTIFICATION_EXPIRED = "NotificationExpired"
            const val NOTIFICATION_EXPIRED_DELAY = "NotificationExpiredDelay"
            const val NOTIFICATION_SENT = "NotificationSent"
            const val NOTIFICATION_SENT_DELAY = "NotificationSentDelay"
        }

        private object AnalyticsConstants {
            const val NOTIFICATION_ANALYTICS_EVENT = "notification_event"
            const val NOTIFICATION_ANALYTICS_TYPE = "SYSTEM"
            const val NOTIFICATION_ANALYTICS_ACTION = "INSTANT_SENT"
            const val NOTIFICATION_ANALYTICS_DOMAIN = "Insights"
        }
    }
}

/**
 * Private to this file and tagged with the delegating handler's name.
 */
private val log = createInsightsLogger("DelegatingInsightsNotificationHandler")
