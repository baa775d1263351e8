/*
 * Declares file-private constants naming the shared-preferences notification history store and its
 * namespace.
 */
package com.amazon.wellness.insights.notifications

private const val serviceName = "SharedPreferencesInsightsNotificationHistoryStore"
private const val sharedPreferencesNamespace =
    "com.amazon.wellness.insights.notifications.SharedPreferencesNotificationHistoryStore"
