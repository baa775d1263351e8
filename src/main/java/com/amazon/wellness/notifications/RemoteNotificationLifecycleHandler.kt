/*
 * Ties push registration upkeep to app lifecycle events, with the stored registration as the state
 * they share. When the main experience starts, it reads the stored registration and schedules a
 * token refresh if none exists or its timestamp is more than fourteen days old. At login start and
 * at logout it runs the same cleanup. If a registration is stored, cleanup schedules work for that
 * endpoint ID and then deletes the stored record, so a later main-experience check finds nothing
 * and schedules a refresh.
 */
package com.amazon.wellness.notifications

import android.content.Context
import com.amazon.wellness.messaging.FirebaseTokenRefreshScheduler
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.logging.AxleLog
import java.util.concurrent.TimeUnit

/**
 * [LifecycleHandler] implementation for remote notifications functionality
 */
class RemoteNotificationLifecycleHandler(
    private val firebaseTokenRefreshScheduler: FirebaseTokenRefreshScheduler = RemoteNotificationShared.firebaseTokenRefreshScheduler,
    private val pushRegistrationStore: PushRegistrationStore = RemoteNotificationShared.pushRegistrationStore,
    private val buildInfo: BuildInfo = BuildInfo.current()
) : LifecycleHandler {

    private companion object {
        private const val TAG = "RemoteNotificationLcHdr"
        /**
         * Staleness window: 14 days is 1,209,600,000 milliseconds.
         */
        private val TWO_WEEKS_MILLIS = TimeUnit.DAYS.toMillis(14L)
    }

    override suspend fun onMainExperience(applicationContext: Context) {
        // Refresh push registration if needed
        val existingRegistration = pushRegistrationStore.getPushRegistration()
        // This path only schedules a refresh and never writes to the store itself.
        if (shouldTryUpdatePushRegistration(existingRegistration)) {
            firebaseTokenRefreshScheduler.scheduleRefresh()
        }
        AxleLog.info(TAG, "Completed onMainExperience processing for Remote Notifications")
    }

    override suspend fun onLoginStart(applicationContext: Context) {
        startCleanup()
        AxleLog.info(TAG, "Completed onLoginStart processing for Remote Notifications")
    }

    override suspend fun onLogout(applicationContext: Context) {
        startCleanup()
        AxleLog.info(TAG, "Completed onLogout processing for Remote Notifications")
    }

    /**
     * Starts cleanup of the push registration by scheduling token unregistration
     * and deleting stored registration data.
     */
    private suspend fun startCleanup() {
        val existingRegistration = pushRegistrationStore.getPushRegistration()
        // With nothing stored, cleanup does nothing, so a second call after deletion schedules no
        // further work.
        existingRegistration?.let {
            firebaseTokenRefreshScheduler.scheduleCleanup(it.endpointId)
            pushRegistrationStore.deletePushRegistration()
        }
    }

    /**
     * Determines whether the push registration is missing or stale and a refresh should be attempted
     */
    private fun shouldTryUpdatePushRegistration(registration: PushRegistration?): Boolean =
        if (registration == null) {
            AxleLog.info(TAG, "Existing registration is null, will register if FCM generates token")
            true
        } else {
            val current = System.currentTimeMillis()
            // Strictly greater: with a timestamp of 0, a current time of exactly 1,209,600,000
            // still counts as fresh, while 1,209,600,001 counts as stale.
            if (current > registration.timestamp + TWO_WEEKS_MILLIS) {
                AxleLog.info(
                    TAG,
                    "Registration stale, will refresh [old: ${registration.timestamp}, cur: $current]"
                )
                true
            } else {
                AxleLog.info(TAG, "Existing registration exists and is fresh, no action required")
                false
            }
        }
}
