/*
 * A process-wide holder hands out the notifications helper and the settings as read-only Deferred
 * values, which suspend anyone awaiting them until initialize completes them. initialize builds
 * the default helper and creates the default channel, then completes both values.
 */
package com.amazon.wellness.platform.notifications

import android.content.Context
import android.content.Intent

import com.amazon.wellness.platform.coroutines.UnmodifiableDeferred

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

object NotificationsShared {
    private val notificationsHelperCompletable = CompletableDeferred<NotificationsHelper>()
    val notificationsHelper: Deferred<NotificationsHelper> = UnmodifiableDeferred(notificationsHelperCompletable)

    private val notificationsSettingsCompletable = CompletableDeferred<NotificationsSettings>()
    val notificationsSettings: Deferred<NotificationsSettings> = UnmodifiableDeferred(notificationsSettingsCompletable)

    /**
     * Initializes [notificationsHelper] to resolve with a default implementation of
     * [NotificationsHelper].
     */
    fun initialize(context: Context, activityIntentFactory: () -> Intent) {
        val helper = AxleNotificationsHelper(context, activityIntentFactory)
        helper.createNotificationChannel(AxleNotificationChannel.Default)

        // complete returns false and has no effect once a value is set, so a repeated initialize
        // keeps the first helper while still creating another one and its channel.
        notificationsHelperCompletable.complete(helper)
        notificationsSettingsCompletable.complete(SharedPreferencesNotificationsSettings(context))
    }
}
