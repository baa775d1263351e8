package com.amazon.wellness.connectivity.deviceinfo

/**
 * The data class holds a title and content that needs to be displayed in a notification
 *
 * @property title The string to be set as the notification title
 * @property body The string to be set as the notification body
 */
data class NotificationContent(val title: String, val body: String)
