package com.amazon.wellness.connectivity.settings.clock

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.format.DateFormat
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.wellness.connectivity.DeviceCapability
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.deviceinfo.capabilities.CapabilityAwareDevice
import com.amazon.wellness.connectivity.deviceinfo.capabilities.DeviceCapabilityStore
import com.amazon.wellness.connectivity.featureGating.ConnectivityFeature
import com.amazon.wellness.connectivity.featureGating.ConnectivityFeatureGatingService
import com.amazon.wellness.connectivity.listeners.Subscriber
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import java.util.concurrent.TimeoutException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Prefix for the scope name of log lines from the clock display update subscriber.
 */
private val LOG_TAG_SCOPE_PREFIX = "ClockDisplayUpdateSubscriber"

/**
 * Subscriber that synchronizes the [DefaultAccessorySettingsClockDisplayManager] with the device time preferences
 * when time changes occur.
 *
 * @param context the application context to use when listening for time changes
 * @param hourClockProvider function returning `true` if 24 hour clock representation is enabled
 * @param connectivityFeatureGatingService service used to retrieve feature treatments
 * @param clockDisplayManager manager to update the accessory clock config
 * @param deviceInformationProvider provider to query accessory information
 * @param deviceCapabilityStore store to query device capabilities
 * @param logger Non-null logger to debug messages
 * @param coroutineContext Coroutine context for any internal coroutines
 * @param subscriberScope scope in which the subscriber's coroutines are launched
 */
internal class ClockDisplayUpdateSubscriber(
    private val context: Context,
    private val hourClockProvider: () -> Boolean = { DateFormat.is24HourFormat(context) },
    private val connectivityFeatureGatingService: ConnectivityFeatureGatingService,
    private val clockDisplayManager: DefaultAccessorySettingsClockDisplayManager,
    private val deviceInformationProvider: DeviceInformationProvider,
    private val deviceCapabilityStore: DeviceCapabilityStore,
    logger: Logger,
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
    private val subscriberScope: CoroutineScope = CoroutineScope(coroutineContext),
) : Subscriber {
    private val logger = ScopedLogger(logger, "ConnectivityListener", "ClockDisplayUpdateSubscriber")

    /**
     * Subscribe to time changed events for the given accessory session.
     *
     * @param accessory the accessory this subscriber is subscribing to
     * @param accessorySession accessory session to subscribe to
     * @return closure to unsubscribe from these session updates
     */
    override fun onSubscribe(accessory: Accessory, accessorySession: AccessorySession): () -> Unit {
        // The whole setup runs inside one Deferred so the returned closure can be handed back at
        // once; the capability check and registration happen later on subscriberScope.
        val unsubscribeFromClockChanges = subscriberScope.async {
            if (!isSupportedAccessory(accessorySession)) {
                return@async {
                    // No operation since the accessory doesn't support updating its hour clock
                }
            }

            logger.info("Attempting to update clock display setting")
            // The setting is pushed once on subscribe, so the accessory matches the phone before
            // any time change or treatment update arrives.
            clockDisplayManager.updateHourClockSetting(accessory, hourClockProvider())

            // Update the hour clock config on the accessory when the time changes on the phone
            val timeChangedUpdateReceiver =
                TimeChangedBroadcastReceiver(clockDisplayManager, accessory, logger, hourClockProvider)
            // The receiver is registered only after the capability check passes, so unsupported
            // accessories never get clock broadcasts.
            context.registerReceiver(timeChangedUpdateReceiver, TIME_CHANGED_INTENT_FILTER)

            logger.info("Subscribed to time changes for accessory ${accessory.name}")

            // Subscribe to feature gate updates and send the hour clock config to the accessory when the feature is
            // enabled
            val twentyFourHourFeatureTreatmentListener = twentyFourHourFeatureTreatmentListenerProvider(
                accessory,
                subscriberScope
            )
            // The returned disposer must be invoked on unsubscribe, or the listener would keep
            // updating this accessory after the session is gone.
            val disposeTwentyFourHourClockFeatureGateHandler =
                connectivityFeatureGatingService.addFeatureTreatmentUpdateHandler(
                    twentyFourHourFeatureTreatmentListener,
                    setOf(ConnectivityFeature.TWENTY_FOUR_HOUR_CLOCK_SUPPORT),
                )

            return@async {
                // Teardown is itself started asynchronously, so returning from the unsubscribe
                // closure does not mean the receiver is already unregistered.
                subscriberScope.async {
                    disposeTwentyFourHourClockFeatureGateHandler.invoke()

                    context.unregisterReceiver(timeChangedUpdateReceiver)
                    logger.info("Unsubscribed from time changes for ${accessory.name}")
                }
            }
        }

        return {
            subscriberScope.launch {
                // Awaiting makes the unsubscribe wait until setup has finished, so the receiver
                // and the feature handler are never torn down before they are registered. For an
                // unsupported accessory the awaited closure does nothing.
                unsubscribeFromClockChanges.await().invoke()
            }
        }
    }

    /**
     * Creates a listener for changes to the given feature treatments that will update the clock display
     * configuration on the accessory depending on treatment.
     *
     * @param accessory the accessory this subscriber is subscribing to
     * @param subscriberScope scope in which coroutines will be launched
     * @return a function to invoke when the feature treatments update
     */
    private suspend fun twentyFourHourFeatureTreatmentListenerProvider(
        accessory: Accessory,
        subscriberScope: CoroutineScope,
    ): (Map<ConnectivityFeature, Boolean>) -> Unit {
        return { updatedFeatureTreatments ->
            val isEnabled = updatedFeatureTreatments[ConnectivityFeature.TWENTY_FOUR_HOUR_CLOCK_SUPPORT] ?: false
            if (isEnabled) {
                logger.info("24 hour clock support enabled, updating hour clock for ${accessory.name}")
                // Each update is launched separately, so updates from repeated treatment changes
                // are not ordered against each other.
                subscriberScope.launch {
                    clockDisplayManager.updateHourClockSetting(accessory, hourClockProvider())
                }
            } else {
                logger.info("24 hour clock support disabled, defaulting to 12 hour clock for ${accessory.name}")
                subscriberScope.launch {
                    // With the feature off, the phone preference is ignored and false (12 hour) is
                    // sent.
                    clockDisplayManager.updateHourClockSetting(accessory, false)
                }
            }
        }
    }

    /**
     * Check if the accessory supports the [DeviceCapability.DisplaySettingsHandleHourClock], and therefore supports
     * updating hour clock path on the connected accessory
     *
     * @param accessorySession accessory to query device info
     * @return whether the accessory supports updating the hour clock path on the device
     */
    private suspend fun isSupportedAccessory(accessorySession: AccessorySession): Boolean {
        // Timeouts and other provider exceptions are caught here; cancellation is rethrown.
        val deviceInformation = try {
            deviceInformationProvider.getDeviceInformation(accessorySession)
        } catch (exception: TimeoutException) {
            logger.error(
                "Unable to update accessory's clock display due to a timeout while requesting device information",
                exception,
            )
            return false
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            logger.error(
                "Unable to update accessory's clock display due to an error while requesting device information",
                exception,
            )
            return false
        }
        // A null response is treated like a timeout: the accessory is assumed unsupported and
        // nothing is subscribed.
        if (deviceInformation == null) {
            logger.error(
                "Unable to update accessory's clock display due to empty response to device information request"
            )
            return false
        }

        // Capability is looked up by device type and serial number only.
        val device = CapabilityAwareDevice(deviceInformation.deviceType, deviceInformation.serialNumber)
        return deviceCapabilityStore.supportsCapability(device, DeviceCapability.DisplaySettingsHandleHourClock)
    }

    companion object {
        /**
         * Only ACTION_TIME_CHANGED is matched, so timezone or date broadcasts with other actions
         * do not trigger an update.
         */
        private val TIME_CHANGED_INTENT_FILTER: IntentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_CHANGED)
        }
    }
}
