/*
 * Pushes the host's time zone to an accessory when it subscribes, then keeps it current by
 * listening for system time zone change broadcasts. onSubscribe starts a coroutine that checks the
 * accessory's device type through isSupportedAccessory. Only for matching types does it do an
 * immediate update and register a receiver bound to that accessory. The returned callback awaits
 * that coroutine and runs the cleanup it produced, so unsubscribing waits for the support check to
 * finish.
 */
package com.amazon.wellness.connectivity.settings.timezone

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.listeners.Subscriber
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import java.util.concurrent.TimeoutException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * A [Subscriber] that is responsible for updating the accessory's time zone.
 */
internal class TimeZoneUpdateSubscriber(
    private val context: Context,
    private val timeZoneManager: AccessorySettingsTimeZoneManager,
    private val deviceInformationProvider: DeviceInformationProvider,
    logger: Logger,
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : Subscriber {

    companion object {
        /**
         * Matches only the system broadcast sent when the device's time zone changes.
         */
        private val TIME_ZONE_CHANGED_INTENT_FILTER = IntentFilter().apply {
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }

        /**
         * Device types compared against the accessory's reported type; any other type gets no
         * updates.
         */
        private val SUPPORTED_DEVICE_TYPES = setOf(
            "A2RX2H8K97GK6Z"
        )
    }

    private val logger = ScopedLogger(logger, "ConnectivityListener", LOG_TAG_SCOPE_PREFIX)

    override fun onSubscribe(accessory: Accessory, session: AccessorySession): () -> Unit {
        // The suspend functions run in a coroutine; its result is the method that undoes
        // the subscription, or a no-op if the accessory is not supported.
        val result = GlobalScope.async(coroutineContext) {
            // A failed or empty device information request counts as unsupported, so no receiver
            // is registered.
            val isSupported = isSupportedAccessory(session)

            if (!isSupported) {
                return@async {}
            }
            logger.info("Attempting to update time zone setting")
            // The initial update runs before registration, so the accessory gets the current zone
            // even if no change broadcast ever arrives.
            timeZoneManager.updateTimeZoneSetting(accessory)

            val eventReceiver = TimeZoneChangeBroadcastReceiver(timeZoneManager, accessory, logger)
            context.registerReceiver(eventReceiver, TIME_ZONE_CHANGED_INTENT_FILTER)
            logger.info("Subscribed to time zone changes for accessory ${accessory.name}")
            return@async {
                // Only reached when the receiver was registered
                context.unregisterReceiver(eventReceiver)
                logger.info("Unsubscribed from time zone changes for ${accessory.name}")
            }
        }

        // Return a method that can be invoked when the session is closed
        return {
            // Waits for the subscription result and then runs its unsubscribe method
            GlobalScope.launch(coroutineContext) {
                // await suspends until the support check and registration finish, so unsubscribing
                // early still unregisters the receiver once it exists.
                result.await()()
            }
        }
    }

    private suspend fun isSupportedAccessory(session: AccessorySession): Boolean {
        val deviceInfo = try {
            deviceInformationProvider.getDeviceInformation(session)
        } catch (e: TimeoutException) {
            logger.error("Unable to update accessory's time zone due to a timeout while " +
                    "requesting device information", e)
            return false
        } catch (e: Exception) {
            logger.error("Unable to update accessory's time zone due to an error while " +
                    "requesting device information", e)
            return false
        }
        if (deviceInfo == null) {
            logger.error("Unable to update accessory's time zone due to empty response" +
                    " to device information request")
            return false
        }

        // Membership is an exact, case-sensitive string comparison.
        return SUPPORTED_DEVICE_TYPES.contains(deviceInfo.deviceType)
    }
}
