/*
 * Describes notification channels as a closed set of objects, each supplying the id, name,
 * description and importance used to register an Android channel; Default uses high importance.
 */
package com.amazon.wellness.platform.notifications

import android.app.NotificationManager

sealed class AxleNotificationChannel {
    abstract val id: String
    abstract val description: String
    abstract val name: String
    abstract val importance: Int

    object Default : AxleNotificationChannel() {
        override val id: String = "com.amazon.wellness.pushnotifications"
        override val description: String = "Halo Notifications"
        override val name: String = "Halo Notification Channel"
        override val importance: Int = NotificationManager.IMPORTANCE_HIGH
    }
}
