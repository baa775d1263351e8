/*
 * One deserialized insights notification; its text fields are nullable, while event and expiry
 * times are required.
 */
package com.amazon.wellness.insights.notifications

data class InsightsNotification(
    val id: String?,
    val channel: String?,
    val ruleId: String?,
    val traceId: String?,
    val notificationTitle: String?,
    val notificationBody: String?,
    val eventTime: Long,
    val expiryTime: Long,
)
