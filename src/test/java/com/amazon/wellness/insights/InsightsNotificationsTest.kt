/*
 * Checks that sedentary-time insights become Android notifications, as seen through Robolectric's
 * shadow NotificationManager. Both tests initialize BuildInfo, AxleNetwork and the platform
 * manifest, then allow SEDENTARY_TIME_REMAINING_LOW notifications before any result is handled.
 * The first test wires the full chain, from the JSON deserializer through the delegating handler
 * to the sedentary handler, behind a gate that is always enabled, and feeds it the same result
 * twice. The second test drives SedentaryTimeNotificationHandler directly, with a history store of
 * its own. In both, the notification ids the history store records for the rule decide whether a
 * notification is shown again.
 */
package com.amazon.wellness.insights

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.amazon.wellness.connectivity.fitnessData.AlgorithmComputeResponse
import com.amazon.wellness.insights.metrics.AxleMetricsFactory
import com.amazon.wellness.insights.notifications.AxleNotificationsFactory
import com.amazon.wellness.insights.notifications.DelegatingInsightsNotificationHandler
import com.amazon.wellness.insights.notifications.InsightsAlgorithmComputeResultsHandler
import com.amazon.wellness.insights.notifications.InsightsNotification
import com.amazon.wellness.insights.notifications.JacksonNotificationDeserializer
import com.amazon.wellness.insights.notifications.SharedPreferencesNotificationHistoryStore
import com.amazon.wellness.insights.notifications.rulehandlers.SEDENTARY_TIME_REMAINING_RULE_ID
import com.amazon.wellness.insights.notifications.rulehandlers.SedentaryTimeNotificationHandler
import com.amazon.wellness.insights.notifications.rulehandlers.SystemTimeProvider
import com.amazon.wellness.insights.react.insightsManifest
import com.amazon.wellness.platform.analytics.AxleAnalytics
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.manifest.InitializationParameters
import com.amazon.wellness.platform.manifest.platformManifest
import com.amazon.wellness.platform.network.AxleNetwork
import com.amazon.wellness.platform.notifications.NotificationType
import com.amazon.wellness.platform.notifications.NotificationsShared
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InsightsNotificationsTest {

    /**
     * Builds a result under the "SedentaryTime" key holding one push notification for the
     * sedentary rule. The expiry time is taken as a parameter so the caller can place it in the
     * future.
     */
    private fun sedentaryResult(id: String, expiryTime: Long) = mapOf(
        "SedentaryTime" to AlgorithmComputeResponse(
            "SedentaryTime",
            """{"notifications": [{"id": "$id", "channel": "push", "ruleId": "$SEDENTARY_TIME_REMAINING_RULE_ID",
                "traceId": "t-1", "notificationTitle": "Time to move", "notificationBody": "Stand up for a minute",
                "eventTime": 1000, "expiryTime": $expiryTime, "algorithmVersion": "2"}]}"""
        )
    )

    @Test
    fun aSedentaryTimeResultIsShownOnceAsANotification() {
        val app: Application = RuntimeEnvironment.getApplication()
        BuildInfo.initializeWith("debug", 7, "1.2.3-beta")
        AxleNetwork.init(app)
        // As the app starts: the platform first, then the insights manifest.
        platformManifest.initialize!!(InitializationParameters(app, { Intent() }), GlobalScope)
        // Runs after the platform manifest and sets up InsightsShared.notificationHistoryStore,
        // which the handler below uses.
        insightsManifest.initialize!!(InitializationParameters(app, { Intent() }), GlobalScope)
        runBlocking {
            // Allowed before any result is handled, so this notification type is enabled when the
            // handler checks it.
            NotificationsShared.notificationsSettings.await().setAllowed(NotificationType.SEDENTARY_TIME_REMAINING_LOW, true)
        }

        // The same handlers as createInsightsAlgorithmComputeResultsListener wires, with the
        // notifications weblab answered as enabled.
        val metricsFactory = AxleMetricsFactory(app)
        // The result handler deserializes each response, passes the notifications to the
        // delegating handler and consults the feature gate.
        val handler = InsightsAlgorithmComputeResultsHandler(
            JacksonNotificationDeserializer(metricsFactory),
            DelegatingInsightsNotificationHandler(
                SedentaryTimeNotificationHandler(
                    AxleNotificationsFactory(),
                    NotificationsShared.notificationsHelper,
                    InsightsShared.notificationHistoryStore,
                    NotificationsShared.notificationsSettings,
                    SystemTimeProvider(),
                ),
                SystemTimeProvider(), AxleAnalytics(), metricsFactory,
            ),
            object : FeatureGate {
                // The gate always answers enabled.
                override suspend fun isEnabled() = true
            },
            metricsFactory,
        )

        // Expires an hour from now, so the notification is still valid when it is handled.
        val future = System.currentTimeMillis() + 3_600_000
        // onNextInternal returns a job, and join waits until handling finishes before the second
        // delivery.
        runBlocking { handler.onNextInternal(sedentaryResult("n-1", future)).join() }
        // The same notification arriving again is not shown a second time.
        runBlocking { handler.onNextInternal(sedentaryResult("n-1", future)).join() }

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = shadowOf(manager).allNotifications
        // A count of one shows that the repeated n-1 was dropped.
        assertEquals(1, shown.size)
        assertEquals("Time to move", shown[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Stand up for a minute", shown[0].extras.getString(Notification.EXTRA_TEXT))
        // The history store records exactly n-1 as shown for the sedentary rule.
        assertEquals(setOf("n-1"), runBlocking {
            InsightsShared.notificationHistoryStore.await().getShownIdsForRuleId(SEDENTARY_TIME_REMAINING_RULE_ID)
        })
    }

    @Test
    fun anEarlierSedentaryTimeNotificationIsNotShownAgainAfterALaterOne() {
        val app: Application = RuntimeEnvironment.getApplication()
        BuildInfo.initializeWith("debug", 7, "1.2.3-beta")
        AxleNetwork.init(app)
        platformManifest.initialize!!(InitializationParameters(app, { Intent() }), GlobalScope)
        runBlocking {
            NotificationsShared.notificationsSettings.await().setAllowed(NotificationType.SEDENTARY_TIME_REMAINING_LOW, true)
        }
        val handler = SedentaryTimeNotificationHandler(
            AxleNotificationsFactory(),
            NotificationsShared.notificationsHelper,
            CompletableDeferred(SharedPreferencesNotificationHistoryStore(app)),
            NotificationsShared.notificationsSettings,
            SystemTimeProvider(),
        )
        val future = System.currentTimeMillis() + 3_600_000
        // Delivers n-1, then n-2, then n-1 again. Only the first two are shown, so the count is 2.
        listOf("n-1", "n-2", "n-1").forEach { id ->
            runBlocking {
                // The arguments follow the JSON fields in order: id, channel, rule id, trace id,
                // title, body, event time and expiry time.
                handler.handle(setOf(InsightsNotification(id, "push", SEDENTARY_TIME_REMAINING_RULE_ID, "t-1",
                    "Time to move", "Stand up for a minute", 1000, future)))
            }
        }

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(2, shadowOf(manager).allNotifications.size)
    }
}
