/*
 * Groups the service name and the log tag, which have the same value.
 */
package com.amazon.wellness.connectivity.listeners

object ControlNotificationListenerConstants {
    const val SERVICE_NAME = "DeviceAttentionRequired"
    const val LOG_TAG = "DeviceAttentionRequired"
}
