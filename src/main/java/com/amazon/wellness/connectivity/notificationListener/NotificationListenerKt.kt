/*
 * Log tag for the notification listener service's connect and disconnect messages.
 */
@file:JvmName("NotificationListenerKt")

package com.amazon.wellness.connectivity.notificationListener

internal const val LOG_TAG = "NotificationListener"
