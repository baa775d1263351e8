/*
 * Notification listener service that only writes debug log lines when the system connects or
 * disconnects it, then runs the base class handling.
 */
package com.amazon.wellness.connectivity.notificationListener

import android.service.notification.NotificationListenerService

import com.amazon.wellness.platform.logging.AxleLog

class NotificationListener : NotificationListenerService() {
    override fun onListenerConnected() {
        AxleLog.debug(LOG_TAG, "onListenerConnected called")
        super.onListenerConnected()
    }

    override fun onListenerDisconnected() {
        AxleLog.debug(LOG_TAG, "onListenerDisconnected called")
        super.onListenerDisconnected()
    }
}
