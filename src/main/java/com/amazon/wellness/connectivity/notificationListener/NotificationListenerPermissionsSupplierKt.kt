/*
 * Log tag the permissions module passes to its scoped logger.
 */
@file:JvmName("NotificationListenerPermissionsSupplierKt")

package com.amazon.wellness.connectivity.notificationListener

const val NOTIFICATION_LISTENER_PERMISSIONS_LOG_TAG = "NotificationListenerPermissions"
