package com.amazon.wellness.connectivity.deviceinfo

/**
 * Tag that sets this publisher's log lines apart from others in the package.
 */
private const val SUB_TAG = "NotificationPublisher"

/**
 * Notification ID for system notifications sent to the user for devices requiring more attention.
 */
private const val ATTENTION_REQUIRED_NOTIFICATION_ID = 5595148
