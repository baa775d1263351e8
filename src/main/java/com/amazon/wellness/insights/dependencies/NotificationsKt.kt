/*
 * Assembles the insights notification pipeline that reacts to algorithm compute results. A JSON
 * deserializer feeds a delegating handler that wraps the sedentary-time rule handler. The weblab
 * feature gate and a shared metrics factory are passed to the top-level handler.
 */
@file:JvmName("NotificationsKt")

package com.amazon.wellness.insights.dependencies

import android.content.Context

import com.amazon.wellness.connectivity.fitnessData.AlgorithmComputeResultsListener
import com.amazon.wellness.insights.InsightsShared
import com.amazon.wellness.insights.slacNotificationsWeblab
import com.amazon.wellness.insights.metrics.AxleMetricsFactory
import com.amazon.wellness.insights.notifications.AxleNotificationsFactory
import com.amazon.wellness.insights.notifications.DelegatingInsightsNotificationHandler
import com.amazon.wellness.insights.notifications.InsightsAlgorithmComputeResultsHandler
import com.amazon.wellness.insights.notifications.JacksonNotificationDeserializer
import com.amazon.wellness.insights.notifications.rulehandlers.SedentaryTimeNotificationHandler
import com.amazon.wellness.insights.notifications.rulehandlers.SystemTimeProvider
import com.amazon.wellness.platform.analytics.AxleAnalytics
import com.amazon.wellness.platform.notifications.NotificationsShared

/**
 * This can be used to plug the notifications handler into the metrics processing pipeline.
 */
fun createInsightsAlgorithmComputeResultsListener(context: Context): AlgorithmComputeResultsListener {
    // The deserializer, the delegating handler and the top-level handler all share this one
    // metrics factory instance.
    val metricsFactory = AxleMetricsFactory(context)
    // The sedentary handler gets the history store as a Deferred, so this graph can be built
    // before InsightsShared.initialize runs. That Deferred completes only once initialize has been
    // called. Each SystemTimeProvider here is a separate instance.
    return InsightsAlgorithmComputeResultsHandler(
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
        slacNotificationsWeblab,
        metricsFactory,
    )
}
