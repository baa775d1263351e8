package com.amazon.wellness.connectivity.notificationListener

import android.content.Context
import android.content.Intent
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * Checks if the application is set as a notification listener.
 */
class NotificationListenerPermissionsSupplier(private val context: Context) {

    /**
     * Checks if the application is set as a notification listener.
     * It looks to see if the application's package is in the list of enabled notification listeners.
     * If it is, then we return true, otherwise false.
     */
    fun hasPermissions(): Boolean {
        val enabledNotificationListeners = NotificationManagerCompat.getEnabledListenerPackages(context)
        // Matches on exact package name, so a build with a different application id reports false.
        return enabledNotificationListeners.contains(context.packageName)
    }

    fun redirectToPermissionsSettings() {
        val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            .apply {
                // The "app_package" and "app_uid" extras sit beside Settings.EXTRA_APP_PACKAGE, so
                // settings screens reading either form can point at this app.
                putExtra("app_package", context.packageName)
                putExtra("app_uid", context.applicationInfo.uid)
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // Start activity from outside the Activity class
            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

        // Throws ActivityNotFoundException when no settings activity handles the action; the
        // caller turns that into a promise rejection.
        ContextCompat.startActivity(context, intent, null)
    }
}
