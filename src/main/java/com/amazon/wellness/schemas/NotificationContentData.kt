package com.amazon.wellness.schemas

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Content of a push notification. Flexible fields don't have to be provided. Language specified by locale.
 * 
 * 
 * @param analyticsMetadata (Optional) These fields may be used to track analytics surrounding a notification.
 * 
 * 
 * @param body String containing message to be sent as the body of the notification.
 * @param deepLink Deeplink to redirect user to an activity on the device.
 * @param presentationType The NotificationPresentationType is used by the device to determine what text to
 * display in the system notification. If NotificationPresentationType is set as 'DATA_ONLY',
 * the NotificationContentData must include the title and body. If NotificationPresentationType
 * is set as 'STATIC', static text will be used for the system notification.
 * 
 * 
 * @param title String containing title of message to be sent as the header of the notification.
 */
data class NotificationContentData(
    val analyticsMetadata: NotificationAnalyticsMetadata? = null,
    val body: String? = null,
    val deepLink: String? = null,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val locale: String,
    val notificationSetting: NotificationSetting? = null,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val presentationType: NotificationPresentationType,
    val title: String? = null
)
