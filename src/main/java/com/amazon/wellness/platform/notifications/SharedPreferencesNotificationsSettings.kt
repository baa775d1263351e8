/*
 * Keeps one allow flag per NotificationType in a private SharedPreferences file, keyed by the
 * type's enum name. Each read and write runs inside metrics.decorate, under its own operation
 * name.
 */
package com.amazon.wellness.platform.notifications

import android.content.Context

import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate

internal class SharedPreferencesNotificationsSettings(
    context: Context,
    private val metrics: ServiceMetrics = createServiceMetrics(
        context,
        SERVICE_NAME
    )
) : NotificationsSettings {
    /**
     * Sharing this preferences file name with SERVICE_NAME ties the metrics service name to the
     * stored file.
     */
    private val sharedPreferences = context.getSharedPreferences(
        PREFS_FILE_NAME_NOTIFICATIONS_SETTINGS,
        Context.MODE_PRIVATE
    )

    override fun isAllowed(notificationType: NotificationType) = metrics.decorate("isAllowed") {
        // Returns null when the type was never set, so "unset" stays distinct from an explicit
        // false.
        if (sharedPreferences.contains(notificationType.name)) sharedPreferences.getBoolean(notificationType.name, false)
        else null
    }

    override fun setAllowed(notificationType: NotificationType, value: Boolean) = metrics.decorate("setAllowed") {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit().putBoolean(notificationType.name, value).apply()
    }

    companion object {
        private const val PREFS_FILE_NAME_NOTIFICATIONS_SETTINGS = "AxleNotificationsSettings"
        private const val SERVICE_NAME = PREFS_FILE_NAME_NOTIFICATIONS_SETTINGS
    }
}
