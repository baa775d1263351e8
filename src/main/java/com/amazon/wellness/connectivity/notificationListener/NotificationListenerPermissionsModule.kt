/*
 * React Native bridge module that lets JavaScript ask whether this app is an enabled notification
 * listener, and open the system settings page where that is granted. Both methods pass their work
 * to asyncPromise on the module's Dispatchers.Default scope. They delegate the platform calls to
 * the injected supplier and log through a scoped logger.
 */
package com.amazon.wellness.connectivity.notificationListener

import android.content.ActivityNotFoundException

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.react.asyncPromise
import com.amazon.wellness.platform.react.PromiseException
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class NotificationListenerPermissionsModule(
    reactContext: ReactApplicationContext,
    private val notificationListenerPermissionsSupplier: NotificationListenerPermissionsSupplier,
    logger: Logger
) : ScopedReactModule(reactContext, Dispatchers.Default) {

    private val logger = ScopedLogger(
        logger, NOTIFICATION_LISTENER_PERMISSIONS_LOG_TAG, "NotificationListenerPermissionsModule"
    )

    @ReactMethod
    fun hasPermissions(promise: Promise): Job = asyncPromise(promise) {
        val isNotificationListener = notificationListenerPermissionsSupplier.hasPermissions()
        // Only shapes the log text; the block's result is the raw Boolean below.
        val allowedString = if (isNotificationListener) "allowed" else "denied"
        logger.debug("The application is $allowedString to act as a notification listener")
        isNotificationListener
    }

    @ReactMethod
    fun redirectToPermissionsPage(promise: Promise): Job = asyncPromise(promise) {
        logger.debug("Redirecting user to the notification listener settings page")
        try {
            notificationListenerPermissionsSupplier.redirectToPermissionsSettings()
        } catch (exception: ActivityNotFoundException) {
            logger.error("Failed to redirect user to permissions page", exception)
            throw PromiseException("NotificationListenerPermissionsException", exception)
        }
    }

    /**
     * JavaScript looks up this module by this name.
     */
    override fun getName(): String {
        return "NotificationListenerPermissions"
    }
}
