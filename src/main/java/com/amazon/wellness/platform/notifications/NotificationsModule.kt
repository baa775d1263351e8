/*
 * Exposes to React Native JavaScript the notification settings, the permission status, the system
 * settings screen, and sending, scheduling and deleting notifications. The settings and permission
 * methods answer through a Promise via asyncPromise. The send, schedule and delete methods take no
 * Promise and run fire-and-forget in the module's coroutine scope on Dispatchers.Default through
 * launchAndCatch, so their failures are only logged. The helper and the settings arrive as
 * Deferred values and are awaited on each call, so calls made before completion suspend. The
 * translator converts the JavaScript maps into NotificationData and a scheduled epoch time.
 */
package com.amazon.wellness.platform.notifications

import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.PromiseRejection
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.util.Date
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

const val TAG = "Notifications"

const val ERROR_SETTING_VALUE = "ERROR_SETTING_VALUE"

const val ERROR_GETTING_VALUE = "ERROR_GETTING_VALUE"

const val INVALID_NOTIFICATION_TYPE = "INVALID_NOTIFICATION_TYPE"

private const val NOTIFICATIONS_HELPER_UNAVAILABLE = "NOTIFICATIONS_HELPER_UNAVAILABLE"

class NotificationsModule(
    private val reactContext: ReactApplicationContext,
    private val notificationsHelper: Deferred<NotificationsHelper>,
    private val notificationsSettings: Deferred<NotificationsSettings>,
    private val notificationsTranslator: ReactNativeNotificationsTranslator,
    private val metrics: ServiceMetrics = createServiceMetrics(reactContext, "NotificationsModule")
) : ScopedReactModule(reactContext, Dispatchers.Default) {

    /**
     * String values handed to JavaScript by getNotificationAuthorizationStatus.
     */
    enum class AuthorizationStatus(val status: String) {
        Authorized("Authorized"),
        Denied("Denied"),
        NotDetermined("NotDetermined")
    }

    override fun getName(): String = "NotificationsModule"

    /**
     * An unknown portable name rejects with INVALID_NOTIFICATION_TYPE before the settings are
     * awaited, outside the try, so it is not rewrapped. Any exception while awaiting or reading
     * becomes ERROR_GETTING_VALUE. isAllowed returns Boolean?, so the block can produce null.
     */
    @ReactMethod
    fun getNotificationSetting(settingType: String, promise: Promise) = asyncPromise(promise) {
        val type = NotificationType.fromPortableName(settingType)
            ?: throw PromiseRejection("INVALID_NOTIFICATION_TYPE", "$settingType is not a valid type.")
        try {
            notificationsSettings.await().isAllowed(type)
        } catch (e: Exception) {
            throw PromiseException("ERROR_GETTING_VALUE", e)
        }
    }

    /**
     * Same validation as the getter; failures while awaiting or writing become
     * ERROR_SETTING_VALUE, and the block's value is the Unit from setAllowed.
     */
    @ReactMethod
    fun setNotificationSetting(settingType: String, value: Boolean, promise: Promise) =
        asyncPromise(promise) {
            val type = NotificationType.fromPortableName(settingType)
                ?: throw PromiseRejection("INVALID_NOTIFICATION_TYPE", "$settingType is not a valid type.")
            try {
                notificationsSettings.await().setAllowed(type, value)
            } catch (e: Exception) {
                throw PromiseException("ERROR_SETTING_VALUE", e)
            }
        }

    /**
     * The block does nothing but produce false.
     */
    @ReactMethod
    fun triggerFirstTimeNotificationPermissionPrompt(promise: Promise) = asyncPromise(promise) {
        false
    }

    @ReactMethod
    fun getNotificationAuthorizationStatus(promise: Promise) = asyncPromise(promise) {
        AxleLog.debug("Notifications", "isOSPermissionsEnabled")
        // Only Authorized or Denied comes from here, based on the app-wide notifications-enabled
        // flag.
        val hasPermission = NotificationManagerCompat.from(reactContext).areNotificationsEnabled()
        if (hasPermission) {
            AuthorizationStatus.Authorized.status
        } else {
            AuthorizationStatus.Denied.status
        }
    }

    /**
     * Opens the system's per-app notification settings screen. The extras cover both the older
     * app_package/app_uid keys and the newer package extra key. FLAG_ACTIVITY_NEW_TASK is needed
     * because the starting context is not an Activity.
     */
    @ReactMethod
    fun goToOSNotificationSettings() {
        val intent =
            Intent().apply {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("app_package", reactContext.packageName)
                putExtra("app_uid", reactContext.applicationInfo.uid)
                putExtra("android.provider.extra.APP_PACKAGE", reactContext.packageName)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        ContextCompat.startActivity(reactContext, intent, null)
    }

    /**
     * Translation errors and an unavailable helper both surface as exceptions inside
     * launchAndCatch, where they are logged and never reported back to JavaScript.
     */
    @ReactMethod
    fun sendInstantNotification(notificationProps: ReadableMap) = launchAndCatch {
        val data = notificationsTranslator.extractNotificationData(notificationProps)
        val helper = awaitOrThrow(notificationsHelper)
        helper.sendNotification(data)
    }

    @ReactMethod
    fun scheduleNotification(
        notificationProps: ReadableMap,
        scheduledNotificationProps: ReadableMap
    ) = launchAndCatch {
        val data = notificationsTranslator.extractNotificationData(notificationProps)
        // Both maps are translated before the helper is awaited, so a malformed map fails without
        // waiting for initialization.
        val scheduledTime = notificationsTranslator.extractScheduledTime(scheduledNotificationProps)
        val helper = awaitOrThrow(notificationsHelper)
        helper.scheduleLocalNotification(data, scheduledTime)
    }

    /**
     * Wraps the delete in one metric event. The inner finally adds the success or per-error
     * counters, the middle one adds the Time timer, and the outer one records the event, so
     * recording happens on every path. For example, a thrown IllegalStateException adds
     * SuccessRate 0, Error.IllegalStateException 1 and SuccessRate.Error.IllegalStateException 1,
     * then propagates to launchAndCatch, which logs it.
     */
    @ReactMethod
    fun deleteScheduledNotification(
        notificationProps: ReadableMap,
        scheduledNotificationProps: ReadableMap
    ) = launchAndCatch {
        val metricsClient = metrics.metrics
        val event = metricsClient.createMetricEvent(metrics.serviceName, "deleteScheduledNotification")
        try {
            val startTime = Date().time
            try {
                var error: String? = null
                try {
                    val data = notificationsTranslator.extractNotificationData(notificationProps)
                    val scheduledTime = notificationsTranslator.extractScheduledTime(scheduledNotificationProps)
                    val helper = awaitOrThrow(notificationsHelper)
                    helper.deleteScheduledNotification(data, scheduledTime)
                } catch (e: Throwable) {
                    error = "Error." + e.javaClass.simpleName
                    throw e
                } finally {
                    // Success rate, plus a counter per error type on failure
                    if (error == null) {
                        event.addCounter("SuccessRate", 1.0)
                    } else {
                        event.addCounter("SuccessRate", 0.0)
                        event.addCounter(error, 1.0)
                        event.addCounter("SuccessRate.$error", 1.0)
                    }
                }
            } finally {
                event.addTimer("Time", Date().time - startTime)
            }
        } finally {
            metricsClient.recordMetric(event, null)
        }
    }

    /**
     * The notifications helper may have failed to initialize; any failure while awaiting it
     * is rethrown as a NOTIFICATIONS_HELPER_UNAVAILABLE exception.
     */
    private suspend fun awaitOrThrow(
        notificationsHelper: Deferred<NotificationsHelper>
    ): NotificationsHelper {
        return try {
            // await suspends until the Deferred is completed, so a helper that is never completed
            // leaves the calling coroutine suspended indefinitely.
            notificationsHelper.await()
        } catch (e: Exception) {
            throw Exception("NOTIFICATIONS_HELPER_UNAVAILABLE", e)
        }
    }

    /**
     * Launches the block in this module's scope, logging and swallowing any exception it throws.
     */
    private fun launchAndCatch(block: suspend () -> Unit): Job {
        return launch {
            // Only Exception subclasses are caught; an Error thrown by the block is not swallowed
            // here and propagates to the coroutine scope.
            try {
                block()
            } catch (e: Exception) {
                val tag = "Notifications"
                AxleLog.error(tag, "Catching and swallowing exception in notifications module", e)
            }
        }
    }
}
