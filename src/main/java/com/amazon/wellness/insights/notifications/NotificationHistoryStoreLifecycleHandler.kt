/*
 * Wipes every stored shown-notification ID both when login starts and on logout. Each hook first
 * suspends until the deferred store is ready.
 */
package com.amazon.wellness.insights.notifications

import android.content.Context
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import kotlinx.coroutines.Deferred

class NotificationHistoryStoreLifecycleHandler(
    private val notificationHistoryStore: Deferred<NotificationHistoryStore>
) : LifecycleHandler {
    override suspend fun onLoginStart(context: Context) {
        notificationHistoryStore.await().deleteAllShownIds()
    }

    override suspend fun onLogout(context: Context) {
        notificationHistoryStore.await().deleteAllShownIds()
    }
}
