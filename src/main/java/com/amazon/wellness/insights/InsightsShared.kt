package com.amazon.wellness.insights

import android.content.Context

import com.amazon.wellness.insights.notifications.NotificationHistoryStore
import com.amazon.wellness.insights.notifications.SharedPreferencesNotificationHistoryStore

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Wiring to share state with other libs that aren't explicitly injected.
 */
object InsightsShared {
    /**
     * Anything awaiting the store suspends until initialize completes this. Nothing else completes
     * it.
     */
    private val notificationHistoryStoreCompletable =
        CompletableDeferred<NotificationHistoryStore>()

    /**
     * Completes once [initialize] has been called.
     */
    val notificationHistoryStore: Deferred<NotificationHistoryStore> =
        notificationHistoryStoreCompletable

    /**
     * The context is used only to build the shared-preferences history store.
     */
    fun initialize(context: Context) {

        // complete returns false on any later call, and that result is ignored, so the store from
        // the first call stays in use.
        notificationHistoryStoreCompletable.complete(
            SharedPreferencesNotificationHistoryStore(context),
        )
    }
}
